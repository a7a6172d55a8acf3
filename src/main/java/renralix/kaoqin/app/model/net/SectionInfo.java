/*
 * Describes one time section: an id, a name, sign-in and sign-out values and a type, each tagged
 * @Element. It also holds three rule strings that carry no tag and are set only through their
 * setters. No method derives or checks any value.
 */
package renralix.kaoqin.app.model.net;

import renralix.kaoqin.app.inject.Element;
import renralix.kaoqin.app.model.Model;

public class SectionInfo extends Model {

    private static final long serialVersionUID = 1L;

    @Element
    private int tsId;
    @Element
    private String name;
    @Element
    private int signIn;
    @Element
    private int signOut;
    @Element
    private int type;
    private String ruleIn;
    private String ruleOut;
    private String ruleElastic;

	public int getTsId() {
		return tsId;
	}

	public void setTsId(int tsId) {
		this.tsId = tsId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getSignIn() {
		return signIn;
	}

	public void setSignIn(int signIn) {
		this.signIn = signIn;
	}

	public int getSignOut() {
		return signOut;
	}

	public void setSignOut(int signOut) {
		this.signOut = signOut;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getRuleIn() {
		return ruleIn;
	}

	public void setRuleIn(String ruleIn) {
		this.ruleIn = ruleIn;
	}

	public String getRuleOut() {
		return ruleOut;
	}

	public void setRuleOut(String ruleOut) {
		this.ruleOut = ruleOut;
	}

	public String getRuleElastic() {
		return ruleElastic;
	}

	public void setRuleElastic(String ruleElastic) {
		this.ruleElastic = ruleElastic;
	}

    
}
