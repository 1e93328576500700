/*
 * Holds two doubles per display element, indexed by the element's getId(). Column 0 holds the
 * plain value and column 1 is used when the interface flag is set. The table has 8 rows, so ids
 * must be 0 to 7 or access throws ArrayIndexOutOfBoundsException.
 */
package unnamed;

public class ValueTable {
    double[][] table;
    {    
        table = new double[8][2];
    }
    public double getValue(IndexedType displayElement, boolean useInterfaceValue) {
        if (table!=null) {
            if (useInterfaceValue) 
                return table[displayElement.getId()][1];
            else 
                return table[displayElement.getId()][0];
        }
        // NaN here, and false from setValue, occur only if the table field has been set to null
        // elsewhere.
        return Double.NaN;
    }
    public boolean setValue(IndexedType displayElement, boolean interfaceVal, double value) {
        boolean success=false;
        if (table!=null) {
            if (interfaceVal)
                table[displayElement.getId()][1]=value;
            else
                table[displayElement.getId()][0]=value;  
            success=true;
        } 
        return success;
    }
}
