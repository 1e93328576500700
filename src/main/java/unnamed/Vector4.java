/*
 * Mutable four-component double vector stored in one array in x, y, z, w order. Each accessor
 * reads or writes one fixed slot.
 */
package unnamed;

public class Vector4 {
    private double[] values;
    {
        // The instance initializer runs before every constructor body, so the array is already
        // allocated when they write to it.
        values=new double[4];
    }
        public Vector4(){
            values[0]=0;
            values[1]=0;
            values[2]=0;
            values[3]=0;
        }
        /**
         * The two-argument form leaves z and w at 0.
         */
        public Vector4(double x, double y){
            values[0]=x;
            values[1]=y;
            values[2]=0;
            values[3]=0;
        }
        public Vector4(double x, double y, double z, double w){
            this.set(x, y, z, w);
        }
        public double getX(){
            return values[0];
        }
        public void setX(double x){
            values[0]=x;
        }
        public void set(double x, double y, double z, double w){
            values[0]=x;
            values[1]=y;
            values[2]=z;
            values[3]=w;
        }
        public double getY(){
            return values[1];
        }
        public void setY(double y){
            values[1]=y;
        }
        public double getZ(){
            return values[2];
        }
        public void setZ(double z){
            values[2]=z;
        }
        public double getW(){
            return values[3];
        }
        public void setW(double w){
            values[3]=w;
        }
}
