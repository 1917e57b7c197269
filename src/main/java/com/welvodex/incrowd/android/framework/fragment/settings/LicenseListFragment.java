/*
 * Lists third-party libraries by name and opens the chosen one's license page. onCreate fills a
 * name-to-file map, onViewCreated shows the names in sorted order, and a tap looks the name up
 * again to build an Intent. That Intent carries the file name and the name as title under the same
 * keys HtmlPresenterFragment reads.
 */
package com.welvodex.incrowd.android.framework.fragment.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.welvodex.incrowd.android.framework.fragment.ContentListFragment;
import com.fendevo.android.core.R;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class LicenseListFragment extends ContentListFragment {
    ArrayAdapter<String> listAdapter;
    /**
     * The TreeMap keeps keys in alphabetical order, so keySet gives the list order the user sees.
     */
    Map<String, String> rows = new TreeMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rows.put("AESCrypt Android", "license_aescrypto.html");
        rows.put("Android support libraries", "license_android_support_library.html");
        rows.put("Calligraphy", "license_calligraphy.html");
        rows.put("FasterXML Jackson", "license_jackson.html");
        rows.put("RoundedImageView", "license_roundedimageview.html");
        rows.put("SQLCipher", "license_sql_cipher.html");
        rows.put("Universal Image Loader", "license_universalimageloader.html");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter gets its own list of the keys taken at this moment, so entries added to rows
        // later would not show.
        listAdapter = new ArrayAdapter<>(getActivity(), R.layout.cell_singeline, new ArrayList<>(rows.keySet()));
        getListView().setAdapter(listAdapter);
        showList(false);
    }

    @Override
    public String getTitle() {
        return getString(R.string.license_policy_title);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The tapped row's text is the display name, which is also the map key, so the lookup
        // finds the file for every shown row.
        String cellString = listAdapter.getItem(position);
        String licenseFile = rows.get(cellString);

        Intent startIntent = new Intent();
        startIntent.putExtra("incrowd.defines.TYPE", "settings");
        startIntent.putExtra("incrowd.defines.LAYOUT", "_html_presenter");
        // These two extras are exactly what HtmlPresenterFragment reads in onCreate: the asset to
        // load and the title to show.
        startIntent.putExtra("incrowd.defines.html_file_name", licenseFile);
        startIntent.putExtra("incrowd.defines.html_presenter_title", cellString);
        startFragment(startIntent);
    }
}
