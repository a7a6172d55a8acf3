/*
 * Holds one leave kind. Only its name is read back; id is the select key, and version comes in
 * with the stored row.
 */
package renralix.kaoqin.app.model.info;

import renralix.kaoqin.app.inject.Element;
import renralix.kaoqin.app.inject.SelectKey;
import renralix.kaoqin.app.model.Model;

/**
 * A leave kind defined by the company.
 */
public class VacationInfo extends Model {

    private static final long serialVersionUID = 1L;

    @Element
    @SelectKey
    private int id;
    @Element
    private String name;
    @Element
    private int version;

    public VacationInfo() {
    }

	public String getName() {
		return name;
	}
}
