package renralix.kaoqin.app.utils;

import java.io.Serializable;
import java.util.Map;

/**
 * Carries a map of values through a Bundle as one Serializable extra; every value put in the
 * map must itself be Serializable.
 */
public class SerializableMap implements Serializable {

	private static final long serialVersionUID = 2985441738295147703L;

	/**
	 * Serializing fails with NotSerializableException if the map or any value in it is not
	 * Serializable.
	 */
	private Map<String, Object> map;

	public Map<String, Object> getMap() {
		return map;
	}

	public void setMap(Map<String, Object> map) {
		this.map = map;
	}
}
