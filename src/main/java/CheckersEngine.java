import java.util.Random;
import java.util.Vector;

public class CheckersEngine extends GameChannel {
   /**
    * Step offsets as (row,col) pairs per piece type; men have two entries and kings four, so loops
    * walk these in steps of 2.
    */
   public static final byte stepOffsets[][]={
      {-1,-1,1,-1}
     ,{1,1,-1,1}
     ,{1,1,-1,1,-1,-1,1,-1}
     ,{1,1,-1,1,-1,-1,1,-1}
   };
   /**
    * Jump offsets are the step offsets doubled; the captured square is the midpoint of from and
    * to.
    */
   public static final byte jumpOffsets[][]={
      {-2,-2,2,-2}
     ,{2,2,-2,2}
     ,{2,2,-2,2,-2,-2,2,-2}
     ,{2,2,-2,2,-2,-2,2,-2}
   };
   //the random number generator, used by evaluation functions
   private Random random;
   //the following variables are used to hold game status
   //the main board of pieces
   public byte board[][];
   //a copy of the board, used to check multiple-jump sequences
   public byte boardCopy[][];
   //values of successive kings, used by the material evaluation
   public static final short pieceValues[]={275,250,225,200,175,150};
   /**
    * Static yet read and written through this; computeMove() sets it per level and the search stops
    * expanding once nodeCount passes it.
    */
   public static int nodeLimit=0;
   //the following fields are used to hold data used by the search procedure.
   public byte workBoard[][];
   //this holds the search nodes as the search goes along.
   public Vector moveStack;
   //three SearchNode objects used in the algorithm
   public SearchNode pathNodes[];
   //for simple moves
   public Move simpleMoves[];
   //for jump moves at each depth of the search tree
   public JumpMove jumpMoves[];
   //the side the engine searches a move for
   public byte rootSide;
   //the status (side to move) of the work board
   public byte sideToMove;
   //number of nodes that have been evaluated
   public int nodeCount;
   //0: normal strategy
   //1: material-gain strategy (few men left)
   //2: red kings chase black kings
   //3: black kings chase red kings
   public byte strategy;
   //the search level
   public int level=1;
   /**
    * Only channel 0 (the main board) advances this, in endTurn.
    */
   public int turnCount;
   //**************************************************************************
   //search helpers
   //**************************************************************************
   public void prepareSearch() throws SolverException{
      short redKingCount=0
           ,blackKingCount=0
           ,redCount=0
           ,blackCount=0;
      for(int i=0;i<8;i++){
         for(int j=0;j<8;j++){
            switch(board[i][j]){
               case 0://red
                  redCount++;
                  break;
               case 1://black
                  blackCount++;
                  break;
               case 2://red king
                  redKingCount++;
                  break;
               case 3://black king
                  blackKingCount++;
                  break;
            }
            workBoard[i][j]=board[i][j];
         }
      }
      moveStack.removeAllElements();
      sideToMove=mode;
      // getTurn throws unless mode is 0 or 1, so a search never starts on a finished game.
      rootSide=getTurn((byte)0);
      nodeCount=0;
      //prepare the strategy
      strategy=0;
      if(blackCount<3 && redCount < 3){      
         if(mode==0 && redKingCount > blackKingCount){//red side has more kings
            strategy=2;
         }else if(mode==1 && blackKingCount > redKingCount){//black side has more kings
            strategy=3;
         }else{
            strategy=1;
         }
      }
   }
   //one step of the search:
   //expands the tree until a node is to be evaluated, or rolls back.
   //cut: the nodes deeper than this depth are rolled back first
   //limitA, limitB: the depth limits of the search
   //returns: 1: the search is finished at the root
   //         2: a sub-tree is finished, or the node limit is reached
   //         3: the position on the top of the stack is to be evaluated
   public byte searchStep(short cut,short limitA,short limitB)
                                throws SolverException{
      SearchNode node=null,topNode=null;
      //at the start of the search
      if(this.moveStack.size()==0){
         //expand only when it's less than the threshold
         if(this.nodeCount > this.nodeLimit){
            return 1;
         }
         node=pathNodes[0];
         node.set(this.rootSide,(byte)0,(byte)0,(byte)1,(byte)-2,sideToMove,(short)1);
         this.moveStack.addElement(node);
      }else{
         topNode=(SearchNode)this.moveStack.elementAt(this.moveStack.size()-1);
         // Past the node limit one node is unwound per call; the caller keeps calling with return
         // 2 until only the root is left.
         if(this.nodeCount > this.nodeLimit){
            if(this.moveStack.size()>1){
               if(topNode.pending!=null){
                  this.undoMove((byte)2,topNode.pending);
               }
               this.moveStack.removeElementAt(this.moveStack.size()-1);
               //is this an immediate child of root?
               if(this.moveStack.size()>1){
                  return 2;
               }else{
                  return 1;
               }
            }
            return 1;
         }
         // Rollback after a cut: pops and undoes every node deeper than cut, leaving the node at
         // depth cut on top to try its next move.
         if(topNode.depth >= cut){
            //pop out until a node that represents an earlier ply is found
            while(true){
               topNode=(SearchNode)this.moveStack.elementAt(this.moveStack.size()-1);
               if(topNode.depth > cut){//undo the action of this node
                  if(topNode.pending!=null){
                     this.undoMove((byte)2,topNode.pending);
                  }
                  this.moveStack.removeElementAt(this.moveStack.size()-1);
               }else{
                  break;
               }
            }
         }else{
            //prepare and move down.
            node=pathNodes[topNode.depth];
            node.set((byte)((topNode.side+1)%2),(byte)0,(byte)0,(byte)1,(byte)-2,sideToMove,(short)(topNode.depth+1));
            this.moveStack.addElement(node);
         }
      }
      //********************************************************************
      //********************************************************************
      //********************************************************************
      while(true){
         //prepare to go deep
         topNode=(SearchNode)this.moveStack.elementAt(this.moveStack.size()-1);
         //if finished exploring a move, undo it.
         if(topNode.pending!=null){
            this.undoMove((byte)2,topNode.pending);
            topNode.pending=null;
         }
         //reset current side
         sideToMove=topNode.turn;
         //go to next offset* **********************
         if(topNode.offset < 0){
            topNode.offset=0;
         }else{
            topNode.offset+=2;
         }
         //********************
         //if it's at end of the board, go to a new piece
         //********************
         if(topNode.col==8){
            topNode.col=0;
            topNode.row++;
            topNode.phase=SearchNode.JUMPPHASE;
            topNode.offset=(byte)-2;
            //go to a new piece
            continue;
         }
         // Every square scanned: this node has no more moves, so its subtree is done; the root
         // signals the whole search is done.
         if(topNode.row==8){//at the end of the board
            //root flag?
            if(topNode.depth>1){//no
               return 2;
            }else{
               return 1;
            }
         }
         byte cell=this.workBoard[topNode.row][topNode.col];
         //skip empty or opponent's cells
         if(cell==4 || cell%2!=topNode.side){
            topNode.col++;
            topNode.phase=SearchNode.JUMPPHASE;
            topNode.offset=(byte)-2;
            continue;
         }
         //******************************************
         if(topNode.phase==SearchNode.JUMPPHASE){
            //*****************************
            //end of jumps of this piece
            //*****************************
            if(topNode.offset >= jumpOffsets[cell].length){
               // Simple moves are tried only up to depth limitB; deeper plies are limited to
               // jumps.
               if(topNode.depth<=limitB){
                  //go into simple move phase
                  topNode.phase=SearchNode.MOVEPHASE;
                  topNode.offset=(byte)-2;
                  continue;
               }else{//go to another piece.
                  topNode.phase=SearchNode.JUMPPHASE;
                  topNode.offset=(byte)-2;
                  topNode.col++;
                  continue;
               }
            }
         }else if(topNode.phase==SearchNode.MOVEPHASE){
            //*****************************
            //end of moves, go to another piece
            //*****************************
            if(topNode.offset >= stepOffsets[cell].length){
               topNode.phase=SearchNode.JUMPPHASE;
               topNode.offset=(byte)-2;
               topNode.col++;
               continue;
            }
         }else if(topNode.phase==SearchNode.MULTIJUMPPHASE){
            //can't make any more multi-jump
            if( topNode.offset >= this.jumpOffsets[cell].length ){
               this.moveStack.removeElementAt(this.moveStack.size()-1);
               //the parent node
               topNode=(SearchNode)this.moveStack.elementAt(this.moveStack.size()-1);
               // Restores the normal phase so the parent's next turn through the loop continues
               // its jump scan.
               if(topNode.phase==SearchNode.MULTIJUMPREGION){
                  topNode.phase=SearchNode.JUMPPHASE;
               }
               //generate moves for the next ply
               if(topNode.depth < limitA){
                  node=pathNodes[topNode.depth];
                  node.set((byte)((topNode.side+1)%2),(byte)0,(byte)0,(byte)1,(byte)-2,sideToMove,(short)(topNode.depth+1));
                  this.moveStack.addElement(node);
                  continue;
               }else if(topNode.depth < limitB){
                  node=pathNodes[topNode.depth];
                  node.set((byte)((topNode.side+1)%2),(byte)0,(byte)0,(byte)1,(byte)-2,sideToMove,(short)(topNode.depth+1));
                  this.moveStack.addElement(node);
                  continue;                     
               }else{
                  return 3;//exceeded the threshold, evaluate the node
               }
            }
         }
         //******************************************
         if(topNode.phase==SearchNode.MOVEPHASE){
            //step pattern
            byte toRow=(byte)(topNode.row+stepOffsets[cell][topNode.offset])
                ,toCol=(byte)(topNode.col+stepOffsets[cell][topNode.offset+1]);
            if(toRow < 0
               || toCol < 0
               || toRow >=8 || toCol>=8){
               continue;
            }
            //no captured piece.
            Move move=this.simpleMoves[topNode.depth-1];
            move.set(cell
                  ,topNode.row,topNode.col
                  ,toRow,toCol);
            //test for legality
            if(this.isLegalMove((byte)2,move)){
               //perform side effect
               this.makeMove((byte)2,move);
               // Recorded so the move is undone when the loop next visits this node or rolls it
               // back.
               topNode.pending=move;
               //***********************************************
               //switch to other side
               //********************************************************
               this.endTurn((byte)2);
               if(sideToMove!=0 && sideToMove!=1){//the game is over
                  return 3;
               }
               //the status or side to move has changed at this point.
               if(topNode.depth < limitA){
                  node=pathNodes[topNode.depth];
                  //set it to the next level - depth+1
                  node.set((byte)((topNode.side+1)%2),(byte)0,(byte)0,(byte)1,(byte)-2,sideToMove,(short)(topNode.depth+1));
                  this.moveStack.addElement(node);
               }else if(topNode.depth < limitB){
                  node=pathNodes[topNode.depth];
                  node.set((byte)((topNode.side+1)%2),(byte)0,(byte)0,(byte)1,(byte)-2,sideToMove,(short)(topNode.depth+1));
                  this.moveStack.addElement(node);
               }else{
                  return 3;//exceeded the threshold, evaluate the node
               }
            }
         }else if(topNode.phase==SearchNode.JUMPPHASE){
            //jump pattern
            byte toRow=(byte)(topNode.row+jumpOffsets[cell][topNode.offset])
                ,toCol=(byte)(topNode.col+jumpOffsets[cell][topNode.offset+1]);
            if(toRow < 0
               || toCol < 0
               || toRow >=8 || toCol>=8){
               continue;
            }
            // Midpoint of from and to, e.g. (2,3)->(4,5) captures at (3,4).
            byte destRow=(byte)((topNode.row+toRow)/2)
                ,destCol=(byte)((topNode.col+toCol)/2);
            //now get the piece to capture
            byte captured=this.workBoard[destRow][destCol];
            JumpMove move=this.jumpMoves[topNode.depth-1];
            move.set(cell
                  ,topNode.row,topNode.col
                  ,toRow,toCol
                  ,captured);
            //test for legality
            if(this.isLegalMove((byte)2,move)){
               //perform side effect
               this.applyJump((byte)2,move);
               topNode.pending=move;

               // If the piece can capture again from where it landed, the chain continues in a new
               // node at the same depth and promotion waits until the chain ends.
               if(this.canJump((byte)2,move.toRow,move.toCol)){
                  topNode.phase=SearchNode.MULTIJUMPREGION;
                  // Chain nodes are allocated fresh, since the pathNodes slots are only per ply.
                  node=new SearchNode();
                  node.set(topNode.side
                           ,move.toRow,move.toCol
                           ,SearchNode.MULTIJUMPPHASE
                           ,(byte)-2
                           ,topNode.turn
                           ,topNode.depth);//not resetting depth
                  this.moveStack.addElement(node);
                  continue;//go on this node with the multi-jump phase
               }else{
                  // Promotion is applied only after the last jump of a chain; undoMove restores
                  // move.piece on the origin, so the crowned piece is not undone separately.
                  this.setPiece((byte)2,move.toRow,move.toCol);
                  //switch to other side
                  //********************************************************
                  this.endTurn((byte)2);
                  if(sideToMove!=0 && sideToMove!=1){//the game is over
                     return 3;
                  }
                  //the status or side to move has changed at this point.
                  if(topNode.depth < limitA){
                     node=pathNodes[topNode.depth];
                     //set it to the next level - depth+1
                     node.set((byte)((topNode.side+1)%2),(byte)0,(byte)0,(byte)1,(byte)-2,sideToMove,(short)(topNode.depth+1));
                     this.moveStack.addElement(node);
                  }else if(topNode.depth < limitB){
                     node=pathNodes[topNode.depth];
                     node.set((byte)((topNode.side+1)%2),(byte)0,(byte)0,(byte)1,(byte)-2,sideToMove,(short)(topNode.depth+1));
                     this.moveStack.addElement(node);
                  }else{
                     return 3;//exceeded the threshold, evaluate the node
                  }
               }
            }
         }else if(topNode.phase==SearchNode.MULTIJUMPPHASE){
            //jump pattern
            byte toRow=(byte)(topNode.row+jumpOffsets[cell][topNode.offset])
                ,toCol=(byte)(topNode.col+jumpOffsets[cell][topNode.offset+1]);
            if(toRow < 0
               || toCol < 0
               || toRow >=8 || toCol>=8){
               continue;
            }
            byte destRow=(byte)((topNode.row+toRow)/2)
                ,destCol=(byte)((topNode.col+toCol)/2);
            //now get the piece to capture
            byte captured=this.workBoard[destRow][destCol];
            // Fresh objects so every jump in a chain stays alive on the stack for building the
            // ItemList answer.
            JumpMove move=new JumpMove();
            move.set(cell
                  ,topNode.row,topNode.col
                  ,toRow,toCol,captured);
            //test for legality
            if(this.isLegalMove((byte)2,move)){
               //perform side effect
               this.applyJump((byte)2,move);
               topNode.pending=move;

               if(this.canJump((byte)2,move.toRow,move.toCol)){
                  node=new SearchNode();
                  node.set(topNode.side
                           ,move.toRow,move.toCol
                           ,SearchNode.MULTIJUMPPHASE
                           ,(byte)-2
                           ,topNode.turn
                           ,topNode.depth);//not resetting depth
                  this.moveStack.addElement(node);
                  continue;//go on this node with the multi-jump phase
               }else{
                  this.setPiece((byte)2,move.toRow,move.toCol);
                  //switch to other side
                  //********************************************************
                  this.endTurn((byte)2);
                  if(sideToMove!=0 && sideToMove!=1){//the game is over
                     return 3;
                  }
                  //the status or side to move has changed at this point.
                  if(topNode.depth < limitA){
                     node=pathNodes[topNode.depth];
                     //set it to the next level - depth+1
                     node.set((byte)((topNode.side+1)%2),(byte)0,(byte)0,(byte)1,(byte)-2,sideToMove,(short)(topNode.depth+1));
                     this.moveStack.addElement(node);
                  }else if(topNode.depth < limitB){
                     node=pathNodes[topNode.depth];
                     node.set((byte)((topNode.side+1)%2),(byte)0,(byte)0,(byte)1,(byte)-2,sideToMove,(short)(topNode.depth+1));
                     this.moveStack.addElement(node);
                  }else{
                     return 3;//exceeded the threshold, evaluate the node
                  }
               }
            }
         }
      }
   }
   /**
    * Allocates storage only on the first call; every call resets the board to the starting
    * position with red to move.
    */
   public void start(boolean firstTime){
      super.reset();
      if(firstTime){
         board=new byte[8][8];
         boardCopy=new byte[8][8];
         workBoard=new byte[8][8];
         moveStack=new Vector();
         random=new Random();
         super.sides=new byte[]{0,1};
         super.playerTypes=new byte[2];
         pathNodes=new SearchNode[3]; 
         simpleMoves=new Move[3];
         jumpMoves=new JumpMove[3];
         for(int i=0;i<3;i++){
            pathNodes[i]=new SearchNode();  
            simpleMoves[i]=new Move();
            jumpMoves[i]=new JumpMove();
         }
      }
      turnCount=0;
      // playerTypes[0] and playerTypes[1] are handed out by getPlayerType for sides 0 and 1: 0 is a
      // human, 1 the computer.
      super.playerTypes[0]=3;
      super.playerTypes[1]=3;
      //set up the board
      for(byte i=0;i<8;i++){
         for(byte j=0;j<8;j++){
            board[i][j]=4;
         }
      }
      byte i=0,j=0;
      //black things on the west side
      for(byte m=0;m<3;m++){
         // Alternates the starting row per column, so pieces sit on every other square: rows
         // 1,3,5,7 for column 0, then 0,2,... for column 1.
         i^=1;
         for(byte k=i;k<8;k+=2){
            board[k][m]=1;
         }
      }
      //red things on the east side
      j=1;
      // Red fills columns 5-7 starting at row 0 in column 5, so both sides stay on the same colour
      // of squares as black.
      for(byte m=5;m<8;m++){
         j^=1;
         for(byte k=j;k<8;k+=2){
            board[k][m]=0;
         }
      }
      
      super.mode=0;
      super.kind=super.mode;
   }
   /**
    * True only once the chosen board's status is no longer 0 or 1, i.e. the game there is over.
    */
   public boolean isGameOver(byte channel){
      byte status=(channel==2)?sideToMove:mode;
      if(status!=0 && status!=1){
         return true;
      }
      return false;
   }
   public void setLevel(int l){
      this.level=l;
   }
   public int getLevel(){
      return this.level;
   }
   //*************************************
   public void setPiece(byte channel,byte i,byte j){
      //no need to check for legality of the pieces at this moment
      byte [][]board=null;
      switch(channel){
         case 0:board=this.board;break;
         case 1:board=this.boardCopy;break;
         case 2:board=this.workBoard;break;
      }
      switch(board[i][j]){
         case 0://red
            if(j==0)
               board[i][j]=2;
            break;
         case 1:
            if(j==7)
               board[i][j]=3;
            break;
      }  
   }
   //will not check legality
   public void applyJump(byte channel,JumpMove move){
      byte [][]board=null;
      switch(channel){
         case 0:board=this.board;break;
         case 1:board=this.boardCopy;break;
         case 2:board=this.workBoard;break;
      }
      byte destRow=(byte)((move.fromRow+move.toRow)/2)
          ,destCol=(byte)((move.fromCol+move.toCol)/2);
      board[move.fromRow][move.fromCol]=4;
      board[move.toRow][move.toCol]=move.piece;
      board[destRow][destCol]=4;           
   }
   //*************************************
   public void makeMove(byte channel,Object o) throws SolverException{
      byte [][]board=null;
      switch(channel){
         case 0:board=this.board;break;
         case 1:board=this.boardCopy;break;
         case 2:board=this.workBoard;break;
      }
      byte toRow=-1,toCol=-1;
      getTurn(channel);
      if(o instanceof Move){
         Move move=(Move)o;
         toRow=move.toRow;toCol=move.toCol;
         board[move.fromRow][move.fromCol]=4;
         board[move.toRow][move.toCol]=move.piece;
      }else if(o instanceof JumpMove){
         JumpMove move=(JumpMove)o;
         toRow=move.toRow;toCol=move.toCol;
         applyJump(channel,move);
      }else if(o instanceof ItemList){
         // For a chain only the first origin is cleared and only the last landing set; midpoints
         // are cleared for every jump.
         ItemList lst=(ItemList)o;
         byte destRow=0
             ,destCol=0;
         short jumpCount=(short)lst.items.size();
         // A byte counter limits a chain to 127 jumps.
         for(byte i=0;i<jumpCount;i++){
            JumpMove move=(JumpMove)lst.items.elementAt(i);
            if(i==0){
               board[move.fromRow][move.fromCol]=4;
            }
            destRow=(byte)((move.fromRow+move.toRow)/2);
            destCol=(byte)((move.fromCol+move.toCol)/2);
            board[destRow][destCol]=4;
            if(i==jumpCount-1){
               board[move.toRow][move.toCol]=move.piece;
               toRow=move.toRow;toCol=move.toCol;
            }
         }            
      }else{
         throw new SolverException("Unknown kind of move");
      }
      //set 
      setPiece(channel,toRow,toCol);
   }  
   /**
    * Reverse of makeMove: restores the origin piece, empties the landing square and returns every
    * captured piece. It must see the same object that was applied.
    */
   public void undoMove(byte channel,Object o) throws SolverException{
      byte [][]board=null;
      switch(channel){
         case 0:board=this.board;break;
         case 1:board=this.boardCopy;break;
         case 2:board=this.workBoard;break;
      }
      if(o instanceof Move){
         Move move=(Move)o;
         board[move.fromRow][move.fromCol]=move.piece;
         board[move.toRow][move.toCol]=4;
      }else if(o instanceof JumpMove){
         JumpMove move=(JumpMove)o;
         byte destRow=(byte)((move.fromRow+move.toRow)/2)
                ,destCol=(byte)((move.fromCol+move.toCol)/2);
         board[move.fromRow][move.fromCol]=move.piece;
         board[move.toRow][move.toCol]=4;
         board[destRow][destCol]=move.captured;
      }else if(o instanceof ItemList){
         ItemList lst=(ItemList)o;
         byte destRow=0
             ,destCol=0;
         short jumpCount=(short)lst.items.size();
         for(byte i=0;i<jumpCount;i++){
            JumpMove move=(JumpMove)lst.items.elementAt(i);
            if(i==0){
               board[move.fromRow][move.fromCol]=move.piece;
            }
            destRow=(byte)((move.fromRow+move.toRow)/2);
            destCol=(byte)((move.fromCol+move.toCol)/2);
            board[destRow][destCol]=move.captured;
            if(i==jumpCount-1){
               board[move.toRow][move.toCol]=4;
            }
         }            
      }else{
         throw new SolverException("Unknown kind of move");
      }
   }
   /**
    * Checks only piece, target, offset and capture; whose turn it is is not checked.
    */
   public boolean isLegalMove(byte channel,Object o) throws SolverException{
      byte [][]board=null;
      switch(channel){
         case 0:board=this.board;break;
         case 1:board=this.boardCopy;break;
         case 2:board=this.workBoard;break;
      }      
      if(o instanceof Move){
         Move move=(Move)o;
         byte offsetX=(byte)(move.toRow-move.fromRow)
         ,offsetY=(byte)(move.toCol-move.fromCol);
         short pieceType=board[move.fromRow][move.fromCol]
            ,destType=board[move.toRow][move.toCol];
         if(pieceType==4 || destType!=4 || pieceType!=move.piece){
            return false;
         }
         for(byte i=0;i<stepOffsets[pieceType].length;i+=2){
            if(offsetX==stepOffsets[pieceType][i] && offsetY==stepOffsets[pieceType][i+1]){
               return true;
            }
         }
         return false;
      }else if(o instanceof JumpMove){//jump move
         JumpMove move=(JumpMove)o;
         byte movingPiece=board[move.fromRow][move.fromCol]
             ,landPiece=board[move.toRow][move.toCol]
             ,offsetX=(byte)(move.toRow-move.fromRow)
             ,offsetY=(byte)(move.toCol-move.fromCol)
             ,destRow=(byte)((move.fromRow+move.toRow)/2)
             ,destCol=(byte)((move.fromCol+move.toCol)/2);
         if(landPiece!=4
           || movingPiece==4
           || movingPiece!=move.piece
           || board[destRow][destCol]!=move.captured){
            return false;
         }
         for(byte i=0;i<jumpOffsets[movingPiece].length;i+=2){
            if(offsetX!=jumpOffsets[movingPiece][i] || offsetY!=jumpOffsets[movingPiece][i+1]){
               continue;
            }
            //calculate the position that's midway
            if(board[destRow][destCol]!=4){
               // The midpoint must hold an opposing piece; parity compares sides so kings and men
               // of one side match.
               if(board[destRow][destCol]%2 != movingPiece%2){
                  return true;
               }
            }
         }
         return false;
      }else if(o instanceof ItemList){
         ItemList lst=(ItemList)o;
         // Chains are tried on boardCopy so the main board is untouched; each jump is checked
         // against the board left by the previous ones.
         copyBoard();
         short jumpCount=(short)lst.items.size();
         for(byte i=0;i<jumpCount;i++){
            JumpMove move=(JumpMove)lst.items.elementAt(i);
            if(!isLegalMove((byte)1,move)){
               return false;
            }else{
               applyJump((byte)1,move);
            }
         }
         return true;    
      }else{
         throw new SolverException("invalid move type");
      }
   }
   public void copyBoard(){
      for(int i=0;i<8;i++){
         for(int j=0;j<8;j++){
            this.boardCopy[i][j]=board[i][j];
         }
      }
   }
   /**
    * True when the side to move has 0, a human, in its playerTypes slot.
    */
   public boolean isHumanTurn(){
      if(mode==0 && playerTypes[0]==0
         || mode==1 && playerTypes[1]==0){
         return true;
      }else{
         return false;
      }
   }
   /**
    * Returns the side to move on the chosen channel (workBoard status for channel 2, mode
    * otherwise), throwing once the game is over.
    */
   public byte getTurn(byte channel) throws SolverException{
      byte status=(channel==2)?sideToMove:mode;
      switch(status){
         case 0:
         case 1:
            return status;
      }
      throw new SolverException("invalid status nobody's turn");
   }
   public byte getPlayerType(byte side) throws SolverException{
      switch(side){
         case 0:return playerTypes[0];
         case 1:return playerTypes[1];
      }
      throw new SolverException("Invalid side");
   }   
   //passes the turn to the other side, or ends the game when that side
   //can't move.
   //endTurn() changes mode and sideToMove.
   public void endTurn(byte channel){
      byte [][]board=null;
      byte status=-1;
      switch(channel){
         case 0:board=this.board;status=this.mode;break;
         case 1:board=this.boardCopy;status=this.mode;break;
         case 2:board=this.workBoard;status=this.sideToMove;break;
      }      
      passTurn:
      switch(status){
         case 0://red
            for(byte i=0;i<8;i++){
               for(byte j=0;j<8;j++){
                  short cell=board[i][j];
                  if(cell!=4 && cell%2==1){//opponent's piece
                     if(this.canMove(channel,i,j)){//and if it can move.
                        status=1;
                        break passTurn;
                     }
                  }
               }   
            }//the opponent can't move
            status=2;
            break;
         case 1://black
            for(byte i=0;i<8;i++){
               for(byte j=0;j<8;j++){
                  short cell=board[i][j];
                  if(cell!=4 && cell%2==0){//opponent's piece
                     if(this.canMove(channel,i,j)){//and if it can move.
                        status=0;
                        break passTurn;
                     }
                  }
               }   
            }//the opponent can't move
            status=3;
      }
      //because the status is set to a new value, it's stored to where it
      //should reside in.
      switch(channel){
         case 0:
            turnCount++;
            mode=status;
            break;
         case 1:
            mode=status;
            break;
         case 2:
            sideToMove=status;
      }
   }
   //returns the result text of a finished game.
   public String getResultText() throws SolverException{
      switch(mode){
         case 2:return "Red wins!";
         case 3:return "Black wins!";
         case 4:return "Draw!";
      }
      throw new SolverException("Invalid end status");
   }
   /**
    * Chooses node limit and depth limits by level and pads the reply to at least half a second.
    * Any other level returns null without searching.
    */
   public Object computeMove() throws SolverException{
      long startTime=System.currentTimeMillis();
      getTurn((byte)0);
      Object obj=null;
      if(level==0){
         this.nodeLimit=100;
         obj=this.search((short)1,(short)2);
      }else if(level==1){
         this.nodeLimit=200;
         obj=this.search((short)2,(short)2);
      }else if(level==2){
         this.nodeLimit=1000;
         obj=this.search((short)2,(short)3);
      }
      if(super.closed){
         return null;
      }
      long costTime=System.currentTimeMillis()-startTime;
      //sleep a littlebit time
      if(costTime<500){
         try{
            Thread.sleep(500-costTime);
         }catch(Exception e){}
      }
      return obj;
   }
   //this function will test if a piece can make a step or a jump move.
   private boolean canMove(byte channel,byte i,byte j){
      byte [][]board=null;
      switch(channel){
         case 0:board=this.board;break;
         case 1:board=this.boardCopy;break;
         case 2:board=this.workBoard;break;
      }
      byte pieceType=board[i][j];
      for(byte t=0;t<stepOffsets[pieceType].length;t+=2){
         //step
         byte destCol=(byte)(j+stepOffsets[pieceType][t+1])
               ,destRow=(byte)(i+stepOffsets[pieceType][t]);
         if(destRow < 0 || destCol < 0
            || destRow >= 8 || destCol >= 8){
            continue;//just meaning can not moving that way
         }
         // A free step square is enough; otherwise the jump the same way is tried.
         if(board[destRow][destCol]==4){
            return true;   
         }
         //jump
         destCol=(byte)(j+jumpOffsets[pieceType][t+1]);
         destRow=(byte)(i+jumpOffsets[pieceType][t]);
         if(destRow<0 || destCol<0 || destRow>=8 || destCol>=8){
            continue;
         }
         //calculate the position that's midway
         byte midCol=(byte)(j+jumpOffsets[pieceType][t+1]/2),
            midRow=(byte)(i+jumpOffsets[pieceType][t]/2);
         if(board[destRow][destCol]==4
            && board[midRow][midCol]!=4
            && board[midRow][midCol]%2 != pieceType%2){
            return true;   
         }
         //end of testing the position's offset  
      }
      return false;
   }
   //this function will test if a piece can make a jump move.
   public boolean canJump(byte channel,byte i,byte j){
      byte [][]board=null;
      switch(channel){
         case 0:board=this.board;break;
         case 1:board=this.boardCopy;break;
         case 2:board=this.workBoard;break;
      }
      byte pieceType=board[i][j];
      for(byte t=0;t<jumpOffsets[pieceType].length;t+=2){
         //jump
         byte destCol=(byte)(j+jumpOffsets[pieceType][t+1])
               ,destRow=(byte)(i+jumpOffsets[pieceType][t]);
         if(destRow<0 || destCol<0 || destRow>=8 || destCol>=8){
            continue;
         }
         //calculate the position that's midway
         byte midCol=(byte)(j+jumpOffsets[pieceType][t+1]/2),
         midRow=(byte)(i+jumpOffsets[pieceType][t]/2);
         if(board[destRow][destCol]==4
            && board[midRow][midCol]!=4
            && board[midRow][midCol]%2 != pieceType%2){
            return true;
         }
         //end of testing the position's offset  
      }
      return false;
   }  
   
   /**
    * Scores workBoard from black's view: positive is good for black, larger magnitudes for wins.
    * Each call counts one node against the node limit.
    */
   public int evaluate() throws SolverException{
      nodeCount++;
      int heuristicValue=0;
      boolean finished=true;
      for(int i=0;i<8;i++){
         for(int j=0;j<8;j++){
            // A red man (0) or king (2) left means red is not defeated; empty (4) is skipped.
            if(this.workBoard[i][j]!=4 && this.workBoard[i][j]%2==0){
               finished=false;
               break;
            }
         }
      }
      if(finished){//red is defeated
         return Integer.MAX_VALUE-1;
      }
      finished=true;
      for(int i=0;i<8;i++){
         for(int j=0;j<8;j++){
            if(this.workBoard[i][j]%2==1){
               finished=false;
               break;
            }
         }
      }
      if(finished){//black is defeated
         return -(Integer.MAX_VALUE-1);
      }
      // A game ended by lack of moves scores slightly below an emptied board, so capturing
      // everything is preferred.
      if(this.sideToMove==3){
         return Integer.MAX_VALUE-10;
      }
      if(this.sideToMove==2){
         return -(Integer.MAX_VALUE-10);
      }
      if(this.sideToMove==4){
         return 0;
      }
      if(strategy!=1){
         //first, count the pieces.
         //black is treated as positive value
         for(int i=0;i<8;i++){
            for(int j=0;j<8;j++){
               switch(workBoard[i][j]){
                  case 0:
                     heuristicValue-=100;
                     // Men gain for advancing: red toward column 0, black toward column 7.
                     heuristicValue-=10*(7-j);
                     if(i==0 || i==7){
                        heuristicValue-=20;
                     }
                     break;
                  case 1:
                     heuristicValue+=100;
                     heuristicValue+=10*(j);
                     if(i==0 || i==7){
                        heuristicValue+=20;
                     }
                     break;
                  case 2:
                     heuristicValue-=400;
                     //not at the edge
                     if(i!=0 && i!=7 && j!=0 && j!=7){
                        heuristicValue-=100;
                     }
                     //near the edge
                     if(i<=1 || i>=6 || j<=1 || j>=6){
                        heuristicValue-=100;
                     }
                     //black kings chase this red king
                     if(strategy==3){
                        heuristicValue-=200;
                        // Chase bonus: up to the three nearest enemy kings within 6 squares
                        // (king-move distance) push the score toward the chaser.
                        byte xLow=(byte)Math.max(0,i-6)
                            ,yLow=(byte)Math.max(0,j-6)
                            ,xHigh=(byte)Math.min(7,i+6)
                            ,yHigh=(byte)Math.min(7,j+6)
                            ,minDist=10
                            ,min2Dist=10
                            ,min3Dist=10
                            ,distVal=0;
                        boolean isOppKingFixed=false;
                        for(byte x=xLow;x<=xHigh;x++){
                           for(byte y=yLow;y<=yHigh;y++){
                              if(this.workBoard[x][y]==3){
                                 //the opposing king sits at a special location
                                 isOppKingFixed=!(!isOppKingFixed
                                       && !(i==0 && x==2 && j==y)
                                       && !(i==7 && x==5 && j==y)
                                       && !(j==0 && y==2 && i==x)
                                       && !(j==7 && y==5 && i==x));
                                 // Chebyshev distance, e.g. king at (3,3) and enemy at (5,4) give
                                 // 2, adding 14*(7-2)=70.
                                 distVal=(byte)Math.max(Math.abs(i-x),Math.abs(j-y));
                                 if(distVal<min3Dist){
                                    if(distVal<min2Dist){
                                       if(distVal<minDist){
                                          minDist=distVal;//only update it
                                       }else{
                                          min2Dist=distVal;
                                       }
                                    }else{
                                       min3Dist=distVal;
                                    }
                                 }
                                 //opposing king and self at the edge
                                 if(distVal==1
                                   && (i==0||i==7||j==0||j==7)//self at the edge
                                   &&(x==0||x==7||y==0||y==7)){//opposing at the edge
                                    heuristicValue+=100;
                                 }
                              }
                           }   
                        }
                        // A cornered enemy king gives a flat bonus in place of the distance terms.
                        if(isOppKingFixed){
                           heuristicValue+=300;
                        }else{
                           if(minDist<10){
                              heuristicValue+=14*(7-minDist);
                           }
                           if(min2Dist<10){
                              heuristicValue+=14*(7-min2Dist);
                           }
                           if(min3Dist<10){
                              heuristicValue+=14*(7-min3Dist);
                           }
                        }  
                     }
                     break;
                  case 3:
                     heuristicValue+=400;
                     //not at the edge
                     if(i!=0 && i!=7 && j!=0 && j!=7){
                        heuristicValue+=100;
                     }
                     //near the edge
                     if(i<=1 || i>=6 || j<=1 || j>=6){
                        heuristicValue+=100;
                     }
                     //red kings chase this black king
                     if(strategy==2){
                        heuristicValue+=200;
                        byte xLow=(byte)Math.max(0,i-6)
                            ,yLow=(byte)Math.max(0,j-6)
                            ,xHigh=(byte)Math.min(7,i+6)
                            ,yHigh=(byte)Math.min(7,j+6)
                            ,minDist=10
                            ,min2Dist=10
                            ,min3Dist=10
                            ,distVal=0;
                        boolean isOppKingFixed=false;
                        for(byte x=xLow;x<=xHigh;x++){
                           for(byte y=yLow;y<=yHigh;y++){
                              if(this.workBoard[x][y]==2){
                                 //the opposing king sits at a special location
                                 isOppKingFixed=!(!isOppKingFixed
                                       && !(i==0 && x==2 && j==y)
                                       && !(i==7 && x==5 && j==y)
                                       && !(j==0 && y==2 && i==x)
                                       && !(j==7 && y==5 && i==x));
                                 distVal=(byte)Math.max(Math.abs(i-x),Math.abs(j-y));
                                 if(distVal<min3Dist){
                                    if(distVal<min2Dist){
                                       if(distVal<minDist){
                                          minDist=distVal;//only update it
                                       }else{
                                          min2Dist=distVal;
                                       }
                                    }else{
                                       min3Dist=distVal;
                                    }
                                 }
                                 //opposing king and self at the edge
                                 if(distVal==1
                                   && (i==0||i==7||j==0||j==7)//self at the edge
                                   &&(x==0||x==7||y==0||y==7)){//opposing at the edge
                                    heuristicValue-=100;
                                 }
                              }
                           }
                        }
                        if(isOppKingFixed){
                           heuristicValue-=300;
                        }else{
                           if(minDist<10){
                              heuristicValue-=14*(7-minDist);
                           }
                           if(min2Dist<10){
                              heuristicValue-=14*(7-min2Dist);               
                           }
                           if(min3Dist<10){
                              heuristicValue-=14*(7-min3Dist);               
                           }
                        }  
                     }  
               }
            }
         }
         // Up to 99 points of noise so equal positions do not always pick the same move.
         return heuristicValue+Math.abs(this.random.nextInt())%100;
      }// if(strategy!=1){
      //material-gain evaluation
      int totalRedPieces=0
          ,totalBlackPieces=0
          ,totalRedKings=0
          ,totalBlackKings=0
          ,blackKingIndex=0
          ,redKingIndex=0;
        
      for(int i=0;i<8;i++){
         for(int j=0;j<8;j++){
            if(workBoard[i][j]==0){//red
               totalRedPieces++;
               heuristicValue-=100;
               // At level 2 the material phase ignores advancement and counts only pieces.
               if(level==2){
                  continue;
               }
               heuristicValue-=1*(7-j)*(7-j);//observe the advance principle
            }else if(workBoard[i][j]==2){//red king
               totalRedKings++;
               totalRedPieces++;
               heuristicValue-=this.pieceValues[redKingIndex];
               redKingIndex++;
               if(redKingIndex>this.pieceValues.length-1){
                  redKingIndex=this.pieceValues.length-1;
               }
               if(level==2){
                  continue;
               }
               if(i==0||i==7){
                  heuristicValue+=0;
               }
               if(j==0||j==7){
                  heuristicValue+=0;
               }
            }else if(workBoard[i][j]==3){//black king
               totalBlackKings++;
               totalBlackPieces++;
               heuristicValue+=this.pieceValues[blackKingIndex];
               blackKingIndex++;
               if(blackKingIndex>this.pieceValues.length-1){
                  blackKingIndex=this.pieceValues.length-1;
               }
               if(level==2){
                  continue;
               }
               if(i==0||i==7){
                  heuristicValue+=0;
               }
               if(j==0||j==7){
                  heuristicValue+=0;
               }
            }else if(workBoard[i][j]==1){//black
               totalBlackPieces++;
               heuristicValue+=100;
               if(level==2){
                  continue;
               }
               heuristicValue+=1*(j)*(j);
            }

         }   
      }
      // The side to move with at least two more kings than the other gets extra noise to vary its
      // play.
      if(this.sideToMove==0 && totalRedKings > totalBlackKings+1){
         heuristicValue+=Math.abs(this.random.nextInt())%200;
      }else if(this.sideToMove==1 && totalBlackKings > totalRedKings+1){
         heuristicValue+=Math.abs(this.random.nextInt())%200;
      }

      return  heuristicValue+Math.abs(this.random.nextInt())%50;
   }
   //returns the best move found (Move, JumpMove or ItemList), or null
   //when the search is closed.
   public Object search(short maxPly,short maxJumpPly) throws SolverException{
      //the depth the next search step rolls back to
      short cutPly=maxPly;
      Object bestMove=null;
      prepareSearch();
      while(!super.closed){
         byte cutType=searchStep(cutPly,maxPly,maxJumpPly);
         if(cutType==1){//the search is finished at the root
            return bestMove;
         }
         //either cut because of the need to evaluate (cutType==3) or a
         //finished sub-tree (cutType==2)
         int candidateValue=0;
         SearchNode cutNode=null,
         parentNode=null;
         int i=this.moveStack.size()-1;
         if(cutType==2){//take the value of the finished sub-tree
            while(true){
                // Chain nodes share their parent's depth and carry no score, so they are skipped
                // to reach the ply node.
                cutNode=(SearchNode)this.moveStack.elementAt(i);//skip multi-jump steps
                if(cutNode.phase!=SearchNode.MULTIJUMPPHASE){
                     //if the node is not evaluated, just evaluate it
                     //else just pick up its value
                     if(cutNode.hasBest){
                        candidateValue=cutNode.bestScore;
                     }else{
                        candidateValue=this.evaluate();
                     }
                     i--;
                     while(true){
                        cutNode=(SearchNode)this.moveStack.elementAt(i);
                        if(cutNode.phase!=SearchNode.MULTIJUMPPHASE){
                           break;
                        }
                        i--;
                     }
                  break;
               }
               i--;
            }
         }else if(cutType==3){//evaluate this node
            candidateValue=this.evaluate();
            while(true){
               cutNode=(SearchNode)this.moveStack.elementAt(i);
               if(cutNode.phase!=SearchNode.MULTIJUMPPHASE){
                  break;
               }
               i--;
            }
         }
         //find the node of the previous ply
         if(cutNode.depth>1){
            i--;
            while(true){
               parentNode=(SearchNode)this.moveStack.elementAt(i);
               if(parentNode.phase!=SearchNode.MULTIJUMPPHASE){
                  break;
               }
               i--;
            }
         }
         if(cutNode.turn==1){
            if(candidateValue>cutNode.bestScore){
               cutNode.bestScore=candidateValue;//update cut level's values
               cutNode.hasBest=true;
               if(cutNode.depth>1){
                  // Beta cut: once the child reaches the parent's best, siblings cannot change the
                  // result, so rolling back to the parent depth skips them.
                  if(candidateValue >= parentNode.bestScore){
                     //go to ancestor node
                     cutPly=parentNode.depth;
                  }else{
                     cutPly=cutNode.depth;
                  }
               }else{//depth<=1 means top level moves
                  // The first move was a jump chain: the root plus its chain nodes, all depth 1,
                  // form the ItemList. Only the root's JumpMove is copied; chain moves are fresh
                  // objects already.
                  if(cutNode.phase==SearchNode.MULTIJUMPREGION){
                     bestMove=new ItemList();
                     ((ItemList)bestMove).kind=((JumpMove)cutNode.pending).piece;
                     //collect all the jumps of the first ply
                     for(short t=0;t<=this.moveStack.size()-1;t++){
                        SearchNode temp=(SearchNode)this.moveStack.elementAt(t);
                        if(temp.depth>1){
                           break;
                        }
                        if(t==0){
                           ((ItemList)bestMove).items.addElement(
                                    copyMove(temp.pending));
                        }else{
                           ((ItemList)bestMove).items.addElement(
                                    temp.pending);
                        }
                     }
                  }else{
                     // Copied because the Move lives in a reused per-depth slot.
                     bestMove=copyMove(cutNode.pending);
                  }
                  cutPly=cutNode.depth;
               }
            }else{
               cutPly=cutNode.depth;
            }

         }else if(cutNode.turn==0){
            if(candidateValue<cutNode.bestScore){
               cutNode.bestScore=candidateValue;//update cut level's values
               cutNode.hasBest=true;
               if(cutNode.depth>1){
                  if(parentNode!=null
                     && candidateValue<=parentNode.bestScore){
                     //go to ancestor node
                     cutPly=parentNode.depth;
                  }else{
                     cutPly=cutNode.depth;
                  }
               }else{//depth<=1 means top level moves
                  //a multi-jump?
                  if(cutNode.phase==SearchNode.MULTIJUMPREGION){
                     bestMove=new ItemList();
                     ((ItemList)bestMove).kind=((JumpMove)cutNode.pending).piece;
                     //collect all the jumps of the first ply
                     for(short t=0;t<=this.moveStack.size()-1;t++){
                        SearchNode temp=(SearchNode)this.moveStack.elementAt(t);
                        if(temp.depth>1){
                           break;
                        }
                        if(t==0){
                           ((ItemList)bestMove).items.addElement(copyMove(temp.pending));
                        }else{
                           ((ItemList)bestMove).items.addElement(temp.pending);
                        }
                     }
                  }else{//a single move
                     bestMove=copyMove(cutNode.pending);
                  }
                  cutPly=cutNode.depth;
               }
            }else{
               cutPly=cutNode.depth;
            }
         }else{
            cutPly=cutNode.depth;
         }

      }
      return null;
   }
   /**
    * Makes a copy detached from the reused simpleMoves and jumpMoves slots; for other types it
    * returns null.
    */
   public Object copyMove(Object o){
      Object obj=null;
      if(o instanceof JumpMove){
         JumpMove t=(JumpMove)o,move=new JumpMove();
         move.piece=t.piece;
         move.fromRow=t.fromRow;move.fromCol=t.fromCol;
         move.toRow=t.toRow;move.toCol=t.toCol;
         move.captured=t.captured;
         obj=move;
      }else if(o instanceof Move){
         Move move=(Move)o,t=new Move();
         t.piece=move.piece;
         t.fromRow=move.fromRow;t.fromCol=move.fromCol;
         t.toRow=move.toRow;t.toCol=move.toCol;
         obj=t;
      }
      return obj;
   }
   //a node of the search tree
   public static class SearchNode{
      /**
       * JUMPPHASE scans captures, MOVEPHASE simple steps, MULTIJUMPREGION marks a node whose jump
       * continues in chain nodes, and MULTIJUMPPHASE marks those chain nodes.
       */
      public static final byte JUMPPHASE=1
                              ,MOVEPHASE=2
                              ,MULTIJUMPREGION=3
                              ,MULTIJUMPPHASE=4;
      public byte side;
      public byte row;
      public byte col;
      public byte phase;
      public byte offset;
      public byte turn;
      public short depth;
      public Object pending;
      public int bestScore;
      public boolean hasBest;

      public void set(byte side,byte row,byte col,byte phase,byte offset,byte turn,short depth){
         this.side=side;
         this.row=row;
         this.col=col;
         this.phase=phase;
         this.offset=offset;
         this.turn=turn;
         this.depth=depth;
         pending=null;
         // Starts at the worst value for the side to move so the first child always replaces it.
         if(turn==1){
            bestScore=-Integer.MAX_VALUE;
         }else if(turn==0){
            bestScore=Integer.MAX_VALUE;
         }
         hasBest=false;
      }
   }
}
