/**
 * A simple step of one piece to a diagonally adjacent square.
 */
public class Move {
    public byte piece;
    public byte fromRow;
    public byte fromCol;
    public byte toRow;
    public byte toCol;

    /**
     * piece must match the code on the from square, or isLegalMove refuses the step.
     */
    public void set(byte piece, byte fromRow, byte fromCol, byte toRow, byte toCol) {
        this.piece = piece;
        this.fromRow = fromRow;
        this.fromCol = fromCol;
        this.toRow = toRow;
        this.toCol = toCol;
    }
}
