/*
 * Lets the user pick a country from a list built in the background and returns it as a CountryCode
 * with RESULT_OK. onCreate hides the list, the empty message and the search bar, then starts
 * GetCountryAsyncTask, which asks GetIcuCode for country names in the device language. Back on the
 * main thread the task stores them in mCountryCodes, binds them and shows the search bar only when
 * any exist. Typing filters mCountryCodes into a new list that replaces the adapter, and tapping a
 * row returns the entry under the extra key "country".
 */
package renralix.kaoqin.app.ac;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import renralix.kaoqin.app.adapter.CountryAdapter;
import renralix.kaoqin.app.core.GetIcuCode;
import renralix.kaoqin.app.model.info.CountryCode;

public class SelectCountryActivity extends BaseActivity {

	private TextView mNoneTv = null;
	private LinearLayout mSearchLayout = null;
	private ImageButton mDelSearchBtn = null;
	private EditText mEditText = null;
	private ListView mListView = null;
	private TextView mTextLoading = null;

	private CountryAdapter mAdapter = null;
	/**
	 * Full unfiltered list from the background task; filtering builds new lists from it instead of
	 * changing it.
	 */
	private List<CountryCode> mCountryCodes = null;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectcountry);

		findViewFromXml();

		GetCountryAsyncTask mAsyncTask = new GetCountryAsyncTask();
		// executeOnExecutor runs the task on the shared thread pool rather than the default
		// executor; the call needs API 11, which the NewApi suppression covers.
		mAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	protected void onDestroy() {
		// The first adapter was built over this same list, so clearing it also empties what that
		// adapter holds.
		if (mCountryCodes != null) {
			mCountryCodes.clear();
			mCountryCodes = null;
		}
		super.onDestroy();
	}

	private void findViewFromXml() {
		ImageButton mBackBtn = (ImageButton) findViewById(R.id.btn_back);
		mBackBtn.setOnClickListener(mClickListener);

		mSearchLayout = (LinearLayout) findViewById(R.id.layout_search);

		mDelSearchBtn = (ImageButton) findViewById(R.id.btn_delSearch);
		mDelSearchBtn.setOnClickListener(mClickListener);
		mDelSearchBtn.setVisibility(View.GONE);

		mTextLoading = (TextView) findViewById(R.id.tv_loading_msg);

		mNoneTv = (TextView) findViewById(R.id.tv_none);

		mListView = (ListView) findViewById(R.id.lv_country);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row id is used as an index into mAdapter, the adapter for whichever list is
				// shown now, so a filtered list returns the filtered entry.
				CountryCode mCode = (CountryCode) mAdapter.getItem((int) id);

				Intent intent = new Intent();
				intent.putExtra("country", mCode);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		mEditText = (EditText) findViewById(R.id.edit_search);
		mEditText.addTextChangedListener(mSimpleTextWatcher);

		// Only the loading text can be visible until onPostExecute decides what to show.
		mListView.setVisibility(View.GONE);
		mNoneTv.setVisibility(View.GONE);
		mSearchLayout.setVisibility(View.GONE);
	}

	private void loadAdapter(List<CountryCode> mCodes, String msg) {
		// A null or empty list hides the ListView and shows msg instead; otherwise a fresh adapter
		// replaces the old one.
		if (mCodes != null && mCodes.size() > 0) {
			mListView.setVisibility(View.VISIBLE);
			mNoneTv.setVisibility(View.GONE);

			mAdapter = new CountryAdapter(SelectCountryActivity.this, mCodes);
			mListView.setAdapter(mAdapter);
		} else {
			mListView.setVisibility(View.GONE);
			mNoneTv.setVisibility(View.VISIBLE);
			mNoneTv.setText(msg);
		}
	}

	/**
	 * Returns null while the countries are still loading, which loadAdapter treats as no match;
	 * otherwise a new list of entries whose name or code contains the input. The match is a
	 * case-sensitive substring test, so empty input matches every entry.
	 */
	private List<CountryCode> loadSearchAdapter(String input) {
		List<CountryCode> mCodes = null;
		if (mCountryCodes != null) {
			mCodes = new ArrayList<CountryCode>();
			for (CountryCode mCountryCode : mCountryCodes) {
				if (mCountryCode.getCountryName().contains(input)
						|| mCountryCode.getCountryCode().contains(input)) {
					mCodes.add(mCountryCode);
				}
			}
		}
		return mCodes;
	}

	class GetCountryAsyncTask extends AsyncTask<Void, Void, List<CountryCode>> {

		@Override
		protected List<CountryCode> doInBackground(Void... params) {
			// The language code of the current configuration locale, such as "zh" or "en", picks
			// the language of the country names.
			Locale locale = getResources().getConfiguration().locale;
			String language = locale.getLanguage();
			GetIcuCode code = new GetIcuCode();
			List<CountryCode> results = code.getCountryNameByLanguage(
					SelectCountryActivity.this, language);

			return results;
		}

		@Override
		protected void onPostExecute(List<CountryCode> result) {
			mTextLoading.setVisibility(View.GONE);
			// Any earlier list is cleared before the new result replaces it.
			if (mCountryCodes != null) {
				mCountryCodes.clear();
				mCountryCodes = null;
			}
			mCountryCodes = result;
			loadAdapter(result, getString(R.string.str_noneCountry));
			// The search bar shows only when countries were found, so filtering is never offered
			// over an empty list.
			if (mCountryCodes != null && mCountryCodes.size() > 0) {
				mSearchLayout.setVisibility(View.VISIBLE);
			} else {
				mSearchLayout.setVisibility(View.GONE);
			}
			mTextLoading.setVisibility(View.GONE);
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// onPreExecute runs on the main thread before doInBackground, so the loading text is
			// visible for the whole background load.
			mTextLoading.setVisibility(View.VISIBLE);
		}

	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.btn_delSearch:
				// Clearing the text fires afterTextChanged, which hides this button and, since
				// every entry contains "", shows the full list again.
				mEditText.setText("");
				break;
			default:
				break;
			}
		}
	};

	private TextWatcher mSimpleTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (TextUtils.isEmpty(s.toString())) {
				mDelSearchBtn.setVisibility(View.GONE);
			} else {
				mDelSearchBtn.setVisibility(View.VISIBLE);
			}

			List<CountryCode> mCodes = loadSearchAdapter(s.toString());
			// The message here differs from the load-time one, so an empty search and an empty
			// load can be told apart.
			loadAdapter(mCodes, "没有找到输入的国家");
		}
	};
}
