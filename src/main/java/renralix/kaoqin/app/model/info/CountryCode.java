/*
 * Holds one phone region for display. The region code can only be set, while the dialling code and
 * the name can also be read back.
 */
package renralix.kaoqin.app.model.info;

import renralix.kaoqin.app.inject.Element;
import renralix.kaoqin.app.model.Model;

/**
 * A phone region: region code (e.g. "CN"), dialling code (e.g. "+86") and display name.
 */
public class CountryCode extends Model {

    private static final long serialVersionUID = 1L;

    @Element
    private String country;
    @Element
    private String countryCode;
    @Element
    private String countryName;

	/**
	 * No getter reads this region code back.
	 */
	public void setCountry(String country) {
		this.country = country;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getCountryName() {
		return countryName;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}
}
