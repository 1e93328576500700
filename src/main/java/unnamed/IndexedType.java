/*
 * Fixed set of eight shared instances with ids 0 through 7. The private constructor means no other
 * ids can be created, and each id is passed to the RegisteredIdObject constructor.
 */
package unnamed;

public class IndexedType extends RegisteredIdObject {

	public static final IndexedType ZERO = new IndexedType(0);
	public static final IndexedType ONE = new IndexedType(1);
	public static final IndexedType TWO = new IndexedType(2);
	public static final IndexedType THREE = new IndexedType(3);
	public static final IndexedType FOUR = new IndexedType(4);
	public static final IndexedType FIVE = new IndexedType(5);
	public static final IndexedType SIX = new IndexedType(6);
	public static final IndexedType SEVEN = new IndexedType(7);

	private IndexedType(int id) {
		super(id);
	}
}
