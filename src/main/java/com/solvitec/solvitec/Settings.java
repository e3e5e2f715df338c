/*
 * Preference screen for connection, GUI download, debug and licence settings, kept in the same
 * private preferences file that the boot receiver and main activity read. onCreate inflates the
 * screen and registers this activity as change listener on each of the eleven preferences. It then
 * copies the stored values into summaries, edit texts and checkboxes. onPreferenceChange mirrors
 * every new value into its preference's summary and accepts the change.
 */
package com.solvitec.solvitec;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

public class Settings extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener {
	private EditTextPreference ipAddressPref;
	private EditTextPreference portPref;
	private EditTextPreference guiUrlPref;	
	private CheckBoxPreference reloadGuiPref;
	private CheckBoxPreference reloadAssetsPref;	
	private CheckBoxPreference systemDebugPref;
	private CheckBoxPreference luaDebugPref;
	private ListPreference guiAdaptiveListPref;
	
	private EditTextPreference registrationPref;
	private EditTextPreference uuidPref;
	private EditTextPreference licensePref;	

	@Override
	protected void onCreate(Bundle save) {
		super.onCreate(save);
		addPreferencesFromResource(R.xml.gui_prefs_fragment);
		// The prefs read below come from this named file, the same one the main activity and boot
		// receiver open by name.
		getPreferenceManager().setSharedPreferencesName("com.Xpanel_Pro.prefs");
		SharedPreferences prefs = getPreferenceManager().getSharedPreferences();

		ipAddressPref = (EditTextPreference) findPreference("ip_address");				
		ipAddressPref.setOnPreferenceChangeListener(this);	
		
		portPref = (EditTextPreference) findPreference("port");						
		portPref.setOnPreferenceChangeListener(this);	
		
		guiUrlPref = (EditTextPreference) findPreference("gui_url");				
		guiUrlPref.setOnPreferenceChangeListener(this);		
		
		reloadGuiPref = (CheckBoxPreference) findPreference("reloadGUI");				
		reloadGuiPref.setOnPreferenceChangeListener(this);	
		
		reloadAssetsPref = (CheckBoxPreference) findPreference("reloadAssets");				
		reloadAssetsPref.setOnPreferenceChangeListener(this);	
		
		systemDebugPref = (CheckBoxPreference) findPreference("system_debug");				
		systemDebugPref.setOnPreferenceChangeListener(this);	
		
		luaDebugPref = (CheckBoxPreference) findPreference("lua_debug");				
		luaDebugPref.setOnPreferenceChangeListener(this);	
		
		guiAdaptiveListPref = (ListPreference) findPreference("gui_adaptive_list");				
		guiAdaptiveListPref.setOnPreferenceChangeListener(this);										
				
		registrationPref = (EditTextPreference) findPreference("registration");				
		registrationPref.setOnPreferenceChangeListener(this);	
		
		uuidPref = (EditTextPreference) findPreference("uuid");				
		uuidPref.setOnPreferenceChangeListener(this);	
		
		// The key is spelled "lincense" both here and in the main activity's checkRegistration,
		// and the two spellings must stay identical.
		licensePref = (EditTextPreference) findPreference("lincense");				
		licensePref.setOnPreferenceChangeListener(this);																					
		
		// ListPrefence entries 和 value 的值的对应关系不一样，所以就单独设置一下。
		String guiAdaptiveList = prefs.getString("gui_adaptive_list", "auto");
		CharSequence[] entries = guiAdaptiveListPref.getEntries();
		// The stored value (default "auto") is looked up among the list's values, and its position
		// selects the readable entry label. The stored value must therefore be one of the values
		// defined for this list.
		int index = guiAdaptiveListPref.findIndexOfValue(guiAdaptiveList);
		CharSequence entry = entries[index];    
		guiAdaptiveListPref.setSummary(entry);						
		
		// IP address, port setup
		String ipAddr = prefs.getString("ip_address", "");
		ipAddressPref.setSummary(ipAddr);
		// The summary shows the value on the screen, and setText also seeds the edit dialog with
		// it.
		ipAddressPref.setText(ipAddr);
		
		// The port defaults to 15000 here, while the main activity's loadGui falls back to an
		// empty string when the key was never stored.
		String port = prefs.getString("port", "15000");
		portPref.setSummary(port);
		portPref.setText(port);																	
		
		// GUI config URL setup
		String guiUrl = prefs.getString("gui_url", "");		
		guiUrlPref.setSummary(guiUrl);
		guiUrlPref.setText(guiUrl);
		
		// Unchecked by default here, whereas loadGui in the main activity falls back to true for
		// reloadGUI when the key has never been stored.
		boolean reloadGui = prefs.getBoolean("reloadGUI", false);		
		reloadGuiPref.setChecked(reloadGui);
		
		boolean reloadAssets = prefs.getBoolean("reloadAssets", false);	
		reloadAssetsPref.setChecked(reloadAssets);
		
		boolean systemDebug = prefs.getBoolean("system_debug", false);		
		systemDebugPref.setChecked(systemDebug);
		
		boolean luaDebug = prefs.getBoolean("lua_debug", false);		
		luaDebugPref.setChecked(luaDebug);			

		// Registration state
		String registration = prefs.getString("registration", "NO");
		// Registration (YES/NO) and UUID are written by the main activity's checkRegistration and
		// loadGui. They get only a summary here, for display.
		registrationPref.setSummary(registration);
		
		// UUID
		String uuid = prefs.getString("uuid", "");
		uuidPref.setSummary(uuid);
		
		// License
		String license = prefs.getString("lincense", "");
		licensePref.setSummary(license);
		licensePref.setText(license);						
		
	}
	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {

		// Each text and checkbox preference shows its new value as the summary. For checkboxes
		// newValue is a Boolean, so the summary reads "true" or "false".
		if (preference == ipAddressPref) {				
			preference.setSummary(newValue.toString());
		}
		
		if (preference == portPref) {
			preference.setSummary(newValue.toString());
		}
		
		if (preference == guiUrlPref) {
			preference.setSummary(newValue.toString());
		}				
		
		if (preference == licensePref) {
			preference.setSummary(newValue.toString());
		}
		
		if (preference == registrationPref) {
			preference.setSummary(newValue.toString());
		}
		
		if (preference == uuidPref) {
			preference.setSummary(newValue.toString());
		}
		
		if (preference == reloadGuiPref) {
			preference.setSummary(newValue.toString());
		}						
		
		if (preference == reloadAssetsPref) {
			preference.setSummary(newValue.toString());
		}
		
		if (preference == systemDebugPref) {
			preference.setSummary(newValue.toString());
		}
		
		if (preference == luaDebugPref) {
			preference.setSummary(newValue.toString());
		}				
		
		// The adaptive list is the only ListPreference given this listener; its summary shows the
		// entry label for the chosen value, as onCreate does.
		if (preference instanceof ListPreference) {
			ListPreference listPreference = (ListPreference) preference;
			String key = (String) newValue;

			CharSequence[] entries = listPreference.getEntries();
			int index = listPreference.findIndexOfValue(key);
			CharSequence entry = entries[index];
			listPreference.setSummary(entry);
		}
		
		// Returning true lets the framework store the new value in the preferences file.
		return true;
	}
}
