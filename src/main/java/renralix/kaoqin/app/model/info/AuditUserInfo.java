/*
 * Holds the name of one approver in a flow; ApplyFlowAdapter joins these names in order with
 * arrows.
 */
package renralix.kaoqin.app.model.info;

import renralix.kaoqin.app.inject.Element;
import renralix.kaoqin.app.model.Model;

/**
 * Approver named in an approval flow.
 */
public class AuditUserInfo extends Model {

    private static final long serialVersionUID = 1L;

    @Element
    private String userName;

    public AuditUserInfo() {
    }

	public String getUserName() {
		return userName;
	}
}
