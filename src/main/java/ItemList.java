/*
 * Holds a Vector of items together with a one-byte kind value.
 */
import java.util.Vector;

public class ItemList {

    public Vector items = new Vector();
    public byte kind;
}
