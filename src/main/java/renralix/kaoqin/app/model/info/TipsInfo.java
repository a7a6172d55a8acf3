/*
 * Carries four counters: pass, audit count, reject and cc. Each is tagged @Element, and each can
 * be set through the constructor or a setter.
 */
package renralix.kaoqin.app.model.info;

import renralix.kaoqin.app.inject.Element;
import renralix.kaoqin.app.model.Model;

public class TipsInfo extends Model {

    private static final long serialVersionUID = -1643867292247451945L;

    @Element
    private int pass;
    @Element
    private int auditCount;
    @Element
    private int reject;
    @Element
    private int cc;

    public TipsInfo() {
    }

    /**
     * The parameter order is pass, reject, cc, auditCount, which differs from the field order
     * pass, auditCount, reject, cc. Callers passing positional ints must follow the parameter
     * order. For example, new TipsInfo(1, 2, 3, 4) gives reject 2 and auditCount 4.
     */
    public TipsInfo(int pass, int reject, int cc, int auditCount) {
        this.pass = pass;
        this.reject = reject;
        this.cc = cc;
        this.auditCount = auditCount;
    }

	public int getPass() {
		return pass;
	}

	public void setPass(int pass) {
		this.pass = pass;
	}

	public int getReject() {
		return reject;
	}

	public void setReject(int reject) {
		this.reject = reject;
	}

	public int getCc() {
		return cc;
	}

	public void setCc(int cc) {
		this.cc = cc;
	}

	public int getAuditCount() {
		return auditCount;
	}

	public void setAuditCount(int auditCount) {
		this.auditCount = auditCount;
	}

    
}
