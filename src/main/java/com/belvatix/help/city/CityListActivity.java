/*
 * Reads city lines from a raw UTF-8 resource, sorts them by letter key and lists them with a
 * heading at each group's start. The adapter and the click listener both index the shared cities
 * list by position, so init has to fill and sort it before the adapter reads it, and it must not
 * be reordered afterwards.
 */
package com.belvatix.help.city;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belvatix.help.R;
import com.belvatix.help.base.BaseActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 城市列表：按首字母分组，点选后返回城市名（resultCode 1，"cityName"）
 */
public class CityListActivity extends BaseActivity {

	private ListView city_list;
	/** 每项为{首字母, 城市名}，按首字母排序 */
	private List<String[]> cities = new ArrayList<String[]>();

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.city_list);
	}

	@Override
	protected void init() {
		setTopTitle(getString(R.string.sel_city));
		city_list = (ListView) findViewById(R.id.city_list);
		// 数据文件每行：首字母 城市名，如“B 北京”
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					getResources().openRawResource(R.raw.china_city_name), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// Splitting at the first run of whitespace, with a limit of two parts, keeps
				// spaces inside a city name: the line "b Foo Bar" gives the key "B" and the name
				// "Foo Bar".
				String[] parts = line.trim().split("\\s+", 2);
				// Blank lines, and lines holding only a key, yield one part and are skipped.
				if (parts.length == 2) {
					cities.add(new String[] { parts[0].toUpperCase(), parts[1] });
				}
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The sort is stable, so cities that share a letter keep their file order; getView's group
		// headings rely on equal letters lying next to each other.
		Collections.sort(cities, new Comparator<String[]>() {
			@Override
			public int compare(String[] a, String[] b) {
				return a[0].compareTo(b[0]);
			}
		});
	}

	@Override
	protected void setAdapter() {
		city_list.setAdapter(new CityAdapter());
	}

	@Override
	protected void setListener() {
		city_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				data.putExtra("cityName", cities.get(position)[1]);
				setResult(1, data);
				finish();
			}
		});
	}

	class CityAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return cities.size();
		}

		@Override
		public Object getItem(int position) {
			return cities.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(CityListActivity.this, R.layout.city_item, null);
			}
			TextView tv_alpha = (TextView) convertView.findViewById(R.id.tv_alpha);
			TextView tv_cityname = (TextView) convertView.findViewById(R.id.tv_cityname);
			String letter = cities.get(position)[0];
			// 每组第一项显示首字母
			boolean first = position == 0 || !cities.get(position - 1)[0].equals(letter);
			// Visibility is set both ways because a recycled row may arrive with the letter either
			// shown or hidden.
			tv_alpha.setVisibility(first ? View.VISIBLE : View.GONE);
			tv_alpha.setText(letter);
			tv_cityname.setText(cities.get(position)[1]);
			return convertView;
		}
	}
}
