/*
 * Plain holder for a rectangle's left, top, right and bottom edges, tied to the GeomagModel
 * instance passed in as its owner.
 */
package unnamed;

class BoundingBox
{
	BoundingBox(GeomagModel owner, double left, double top, double right, double bottom)
	{
		this.owner = owner;
	    this.left = 0.0D;
	    this.top = 0.0D;
	    this.right = 0.0D;
	    this.bottom = 0.0D;
	      
	    this.left = left;
	    this.top = top;
	    this.right = right;
	    this.bottom = bottom;
	}
	public double left;
	public double top;
	public double right;
	public double bottom;
	final GeomagModel owner;
}
