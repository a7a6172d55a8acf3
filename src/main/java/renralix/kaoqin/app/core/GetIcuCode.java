/*
 * Builds dialing-code entries by combining a per-language asset file of country names with
 * libphonenumber's region list and calling codes. The asset at icu/<language>/country.json maps
 * region codes to display names, and both public lookups read it through getFromAssets.
 * getCountryNameByLanguage returns one entry for each supported region that has a name in the
 * file. getDefaultCountryCode picks the device locale's region and falls back to a fixed +86
 * entry.
 */
package renralix.kaoqin.app.core;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import renralix.kaoqin.app.model.info.CountryCode;

/**
 * 获取国家码
 */
public class GetIcuCode {

    /**
     * 获取国家码信息
     *
     * @param mContext
     * @param language
     * @return
     */
    public List<CountryCode> getCountryNameByLanguage(Context mContext, String language) {
        // Returns null, not an empty list, when language is empty or the asset cannot be read, so
        // callers must check for null.
        List<CountryCode> mCountryCodes = null;
        if (!TextUtils.isEmpty(language)) {
            String json = getFromAssets(mContext, "icu/" + language + "/country.json");
            if (!TextUtils.isEmpty(json)) {
                mCountryCodes = new ArrayList<>();
                PhoneNumberUtil mNumberUtils = PhoneNumberUtil.getInstance();
                // The loop walks the library's regions rather than the JSON keys. Names for
                // regions the library does not support are therefore skipped, and supported
                // regions missing from the file are left out.
                Set<String> countrys = mNumberUtils.getSupportedRegions();
                try {
                    JSONObject mJsonObject = new JSONObject(json);
                    for (String string : countrys) {
                        // libphonenumber reports region codes in upper case, such as "CN", so the
                        // JSON keys must use the same form to match.
                        if (mJsonObject.has(string)) {
                            String countryName = mJsonObject.getString(string);
                            int code = mNumberUtils.getCountryCodeForRegion(string);
                            CountryCode mCode = new CountryCode();
                            mCode.setCountry(string);
                            // The code is stored with a leading plus: region "CN" gives calling
                            // code 86, stored as "+86".
                            mCode.setCountryCode("+" + code);
                            mCode.setCountryName(countryName);
                            mCountryCodes.add(mCode);
                        }
                    }
                } catch (JSONException e) {
                    // On a parse error the list built so far is returned; it is empty if the file
                    // itself failed to parse.
                    e.printStackTrace();
                }
            }
        }
        return mCountryCodes;
    }

    /**
     * 获取默认国家码信息
     *
     * @param mContext
     * @return
     */
    public CountryCode getDefaultCountryCode(Context mContext) {
        // Both the language and the country come from the configuration locale, for example zh and
        // CN. If either one is empty, the fallback below is used.
        Locale locale = mContext.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        String country = locale.getCountry();
        CountryCode mCode = null;
        if (!TextUtils.isEmpty(language) && !TextUtils.isEmpty(country)) {
            PhoneNumberUtil mNumberUtils = PhoneNumberUtil.getInstance();
            // This is looked up before the file is read; for a region the library does not know,
            // it returns 0.
            int code = mNumberUtils.getCountryCodeForRegion(country);
            String json = getFromAssets(mContext, "icu/" + language + "/country.json");
            if (!TextUtils.isEmpty(json)) {
                try {
                    JSONObject mJsonObject = new JSONObject(json);
                    // The file must contain the locale's country as a key, otherwise mCode stays
                    // null and the fallback applies.
                    if (mJsonObject != null && mJsonObject.has(country)) {
                        String countryName = mJsonObject.getString(country);
                        mCode = new CountryCode();
                        mCode.setCountryName(countryName);
                        mCode.setCountryCode("+" + code);
                        mCode.setCountry(country);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // This method never returns null: an empty locale part, an unreadable file or a country
        // missing from the file all yield the fixed +86 entry.
        if (mCode == null) {
            mCode = new CountryCode();
            mCode.setCountry("cn");
            mCode.setCountryCode("+86");
            mCode.setCountryName("中国");
        }
        return mCode;
    }

    /**
     * 从Assets中读取文本
     */
    public String getFromAssets(Context mContext, String fileName) {
        try {
            // Lines are joined without their line breaks, so a break between JSON tokens simply
            // disappears from the text.
            AssetManager am = mContext.getResources().getAssets();
            InputStreamReader inputReader = new InputStreamReader(am.open(fileName));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            String text = "";
            while ((line = bufReader.readLine()) != null) {
                text =  text + line;
            }
            bufReader.close();
            return text;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when the asset is missing or cannot be read; the callers here treat null as no
        // data through TextUtils.isEmpty.
        return null;
    }
}
