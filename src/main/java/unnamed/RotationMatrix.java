/*
 * Builds rotation matrices from three angles in degrees, using one 64-float scratch array with 4x4
 * matrices at offsets 0, 16 and 32. applyRotation writes Ry(-y)·Rx(x)·Rz(z) into out, and
 * applyInverseRotation writes its inverse, Rz(-z)·Rx(-x)·Ry(y). Calls on one instance must not
 * overlap, because they share the scratch array.
 */
package unnamed;

import android.opengl.Matrix;

public class RotationMatrix {

	private float[] rotation = new float[64];

	public void applyRotation(float[] out, int offset, float zAngle, float xAngle,
			float yAngle) {
		Matrix.setRotateM(this.rotation, 0, zAngle, 0.0F, 0.0F, 1.0F);
		Matrix.setRotateM(this.rotation, 16, xAngle, 1.0F, 0.0F, 0.0F);
		Matrix.multiplyMM(this.rotation, 32, this.rotation, 16, this.rotation,
				0);
		Matrix.setRotateM(this.rotation, 0, -yAngle, 0.0F, 1.0F, 0.0F);
		Matrix.multiplyMM(out, offset, this.rotation, 0, this.rotation, 32);
	}

	public void applyInverseRotation(float[] out, int offset, float zAngle,
			float xAngle, float yAngle) {
		Matrix.setRotateM(this.rotation, 0, -zAngle, 0.0F, 0.0F, 1.0F);
		Matrix.setRotateM(this.rotation, 16, -xAngle, 1.0F, 0.0F, 0.0F);
		Matrix.multiplyMM(this.rotation, 32, this.rotation, 0, this.rotation,
				16);
		Matrix.setRotateM(this.rotation, 0, yAngle, 0.0F, 1.0F, 0.0F);
		Matrix.multiplyMM(out, offset, this.rotation, 32, this.rotation, 0);
	}
}
