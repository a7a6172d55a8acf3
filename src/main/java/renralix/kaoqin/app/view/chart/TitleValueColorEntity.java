package renralix.kaoqin.app.view.chart;

/**
 * One slice of a pie chart: its label, value and colour, and whether it is drawn pulled out.
 */
public class TitleValueColorEntity {

	private String title;
	private float value;
	private int color;
	/**
	 * Starts false; only value and open can change after construction.
	 */
	private boolean open;

	public TitleValueColorEntity(String title, float value, int color) {
		this.title = title;
		this.value = value;
		this.color = color;
	}

	public String getTitle() {
		return title;
	}

	public float getValue() {
		return value;
	}

	public void setValue(float value) {
		this.value = value;
	}

	public int getColor() {
		return color;
	}

	public boolean isOpen() {
		return open;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}
}
