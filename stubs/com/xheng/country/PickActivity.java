// Stand-in for the xheng country picker (com.xheng.country.PickActivity): a searchable list of calling codes built in code; returns the extra "country" (Country JSON).
package com.xheng.country;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PickActivity extends Activity {
    private final List<Country> all = Country.all();
    private final List<Country> shown = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Collections.sort(all, new Comparator<Country>() {
            @Override
            public int compare(Country a, Country b) {
                return a.getPinyin().compareToIgnoreCase(b.getPinyin());
            }
        });
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        EditText search = new EditText(this);
        search.setHint("搜索国家/地区或区号");
        search.setSingleLine(true);
        root.addView(search, new LinearLayout.LayoutParams(-1, -2));
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        root.addView(list, new LinearLayout.LayoutParams(-1, 0, 1f));
        setContentView(root);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filter(s.toString());
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setResult(RESULT_OK, new Intent().putExtra("country", shown.get(position).toJson()));
                finish();
            }
        });
        filter("");
    }

    /** Matches the name, its pinyin or the code. */
    private void filter(String q) {
        String k = q.trim().toLowerCase().replace("+", "");
        shown.clear();
        adapter.clear();
        for (Country c : all) {
            if (k.isEmpty() || c.name.contains(k) || c.getPinyin().toLowerCase().startsWith(k) || String.valueOf(c.code).startsWith(k)) {
                shown.add(c);
                adapter.add(c.name + "  +" + c.code);
            }
        }
        adapter.notifyDataSetChanged();
    }
}
