package renralix.kaoqin.app.model.info;

import renralix.kaoqin.app.inject.Element;
import renralix.kaoqin.app.inject.SelectKey;
import renralix.kaoqin.app.model.Model;

/**
 * A clock-in place set by the company: a circle of range metres around (lx, ly).
 */
public class GpsSetInfo extends Model {

    private static final long serialVersionUID = 1L;

    /**
     * Rows are keyed by id alone.
     */
    @Element
    @SelectKey
    private int id;
    @Element
    private String name;
    @Element
    private String address;
    @Element
    private double lx; // 经度
    @Element
    private double ly; // 纬度
    @Element
    private int range; // 半径(米)
    @Element
    private int type; // 1 打卡, 其他 预签到
    @Element
    private int version;

    public GpsSetInfo() {
    }

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	/**
	 * lx is longitude and ly is latitude, so the pair is (longitude, latitude).
	 */
	public double getLx() {
		return lx;
	}

	public double getLy() {
		return ly;
	}

	public int getRange() {
		return range;
	}

	public int getType() {
		return type;
	}
}
