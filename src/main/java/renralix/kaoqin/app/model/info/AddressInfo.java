/*
 * A data holder for one address entry: an integer id, a name, address text, two coordinates, and
 * integer fields for status, clock time, log id, apply type and version. Every field except the
 * serial id is tagged with @Element, and only the id also carries @SelectKey. Values move only
 * through the constructors and the plain getters and setters, which neither check nor derive
 * anything.
 */
package renralix.kaoqin.app.model.info;

import renralix.kaoqin.app.inject.Element;
import renralix.kaoqin.app.inject.SelectKey;
import renralix.kaoqin.app.model.Model;

public class AddressInfo extends Model {

    private static final long serialVersionUID = 1L;

    @Element
    @SelectKey
    private int aId;
    @Element
    private String name;
    @Element
    private String address;
    @Element
    private double lx;
    @Element
    private double ly;
    @Element
    private int status;
    @Element
    private int clockTime;
    @Element
    private int logId;
    @Element
    private int applyType;
    @Element
    private int version;

    public AddressInfo() {
    }

    /**
     * The aId, status, clockTime, logId, applyType and version fields keep the int default of 0
     * here. The x and y arguments land in lx and ly.
     */
    public AddressInfo(String name, String address, double x, double y) {
        this.name = name;
        this.address = address;
        this.lx = x;
        this.ly = y;
    }

    /**
     * This is the same as the four-argument constructor but also sets aId. The remaining int
     * fields still start at 0.
     */
    public AddressInfo(int id, String name, String address, double x, double y) {
        this.aId = id;
        this.name = name;
        this.address = address;
        this.lx = x;
        this.ly = y;
    }

	public int getAId() {
		return aId;
	}

	public void setAId(int aId) {
		this.aId = aId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public double getLx() {
		return lx;
	}

	public void setLx(double lx) {
		this.lx = lx;
	}

	public double getLy() {
		return ly;
	}

	public void setLy(double ly) {
		this.ly = ly;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getClockTime() {
		return clockTime;
	}

	public void setClockTime(int clockTime) {
		this.clockTime = clockTime;
	}

	public int getLogId() {
		return logId;
	}

	public void setLogId(int logId) {
		this.logId = logId;
	}

	public int getApplyType() {
		return applyType;
	}

	public void setApplyType(int applyType) {
		this.applyType = applyType;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}


}
