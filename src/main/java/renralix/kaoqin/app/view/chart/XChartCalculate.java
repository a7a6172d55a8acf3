/*
 * Converts a centre, a radius and an angle in degrees into a point on that circle, and keeps the
 * point in posX/posY until the next call. PieChart reuses one instance and reads the getters right
 * after each call.
 */
package renralix.kaoqin.app.view.chart;

// 位置计算类
public class XChartCalculate {
	private float posX;
	private float posY;

	/**
	 * 计算圆上点的坐标
	 * 
	 * @param cirX
	 *            圆心X坐标
	 * @param cirY
	 *            圆心Y坐标
	 * @param radius
	 *            半径
	 * @param cirAngle
	 *            圆形的角度
	 */
	public void CalcArcEndPointXY(final float cirX, final float cirY, final float radius, final float cirAngle) {
		// 将角度转换为弧度
		float arcAngle = (float) (Math.PI * cirAngle / 180.0);
		// Angles run clockwise from the positive x axis because screen y grows downward. Each
		// quadrant branch equals cx + cos·r, cy + sin·r, with exact values at 90, 180 and 270;
		// centre (100,100), radius 10 and angle 90 give (100,110).
		if (cirAngle < 90) {
			posX = cirX + (float) (Math.cos(arcAngle)) * radius;
			posY = cirY + (float) (Math.sin(arcAngle)) * radius;
		} else if (cirAngle == 90) {
			posX = cirX;
			posY = cirY + radius;
		} else if (cirAngle > 90 && cirAngle < 180) {
			arcAngle = (float) (Math.PI * (180 - cirAngle) / 180.0);
			posX = cirX - (float) (Math.cos(arcAngle)) * radius;
			posY = cirY + (float) (Math.sin(arcAngle)) * radius;
		} else if (cirAngle == 180) {
			posX = cirX - radius;
			posY = cirY;
		} else if (cirAngle > 180 && cirAngle < 270) {
			arcAngle = (float) (Math.PI * (cirAngle - 180) / 180.0);
			posX = cirX - (float) (Math.cos(arcAngle)) * radius;
			posY = cirY - (float) (Math.sin(arcAngle)) * radius;
		} else if (cirAngle == 270) {
			posX = cirX;
			posY = cirY - radius;
		} else {
			arcAngle = (float) (Math.PI * (360 - cirAngle) / 180.0);
			posX = cirX + (float) (Math.cos(arcAngle)) * radius;
			posY = cirY - (float) (Math.sin(arcAngle)) * radius;
		}
	}

	public float getPosX() {
		return posX;
	}

	public float getPosY() {
		return posY;
	}
}
