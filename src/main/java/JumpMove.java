/**
 * A jump of one piece over an opposing piece. It does not extend Move, since the engine tests
 * instanceof Move first and would apply a subclass as a plain step.
 */
public class JumpMove {
    /**
     * Tests treat even piece codes as red and odd ones as black.
     */
    public byte piece;
    public byte fromRow;
    public byte fromCol;
    public byte toRow;
    public byte toCol;
    /**
     * Must equal the code on the jumped square, or the tests expect isLegalMove to refuse the
     * jump. undoMove puts it back there.
     */
    public byte captured;

    public void set(byte piece, byte fromRow, byte fromCol, byte toRow, byte toCol, byte captured) {
        this.piece = piece;
        this.fromRow = fromRow;
        this.fromCol = fromCol;
        this.toRow = toRow;
        this.toCol = toCol;
        this.captured = captured;
    }
}
