/*
 * Lists the supported languages, marks the one LocaleHelper reports as current, and hands a tapped
 * row to DialogUtil.languageChangeDialog. The display names and the language codes are parallel
 * lists, so their indices must stay aligned.
 */
package com.melsatra.jcp.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.jcp.Adapters.LanguageAdapter;
import com.melsatra.jcp.Helpers.DialogUtil;
import com.melsatra.jcp.Helpers.LocaleHelper;
import com.melsatra.jcp.Interfaces.itemAdapterListener;
import com.melsatra.jcp.R;

import java.util.ArrayList;

/**
 * The Language settings fragment for changing of language settings
 */

public class LanguageSettingsFragment extends Fragment {

    private final String TAG = "LanguageSettingsFragment";
    /**
     * Set in onAttach, which runs before onCreateView, so setupMenuItems can use it.
     */
    private Context mContext;

    //UI
    private RecyclerView langRV;
    private LanguageAdapter langAdapter;


    /**
     * Index into both languages and langCodes. It stays 0 when the saved code matches neither, so
     * English is marked.
     */
    private int currentLang;

    //new instance
    public static LanguageSettingsFragment newInstance() {
        return new LanguageSettingsFragment();
    }

    //empty constructor
    public LanguageSettingsFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_language_settings, container, false);

        langRV = rootView.findViewById(R.id.language_setting_rv);

        setupMenuItems();

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    /**
     * Setting the languages and marking the selected one
     */
    private void setupMenuItems() {
        ArrayList<String> languages = new ArrayList<>();
        languages.add("English");
        languages.add("中文");

        // Codes line up by index with the names above: "en" matches English at 0 and "zh" matches
        // 1.
        String[] langCodes = {"en", "zh"};

        String lang = LocaleHelper.getLanguage(mContext);
        // A saved code of "zh" sets currentLang to 1. With no match the field keeps its earlier
        // value.
        for (int x = 0; x < langCodes.length; x++) {
            if (langCodes[x].equals(lang)) {
                currentLang = x;

            }
        }
        // The listener forwards the tapped item's type value unchanged to the language change
        // dialog.
        langAdapter = new LanguageAdapter(mContext, languages, new itemAdapterListener() {
            @Override
            public void onItemClick(int type) {
                DialogUtil.languageChangeDialog(mContext, type);
            }
        }, currentLang);

        LinearLayoutManager llm = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        langRV.setLayoutManager(llm);

        langRV.setAdapter(langAdapter);
        langAdapter.notifyDataSetChanged();
    }
}
