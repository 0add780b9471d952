/*
 * Shows each user's name with an average time, in the order returned by
 * UserHandler.getAllOrderSpeed(), under a single header row. The list is loaded once in onCreate
 * and handed to WaiterSpeedAdapter, which formats the time as seconds with one decimal place after
 * a comma. Rows are not refreshed while the screen stays open.
 */
package cz.pelraren.pexeso.ui.activity.analysis;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.user.User;

import java.util.List;

public class WaiterSpeedActivity extends AppCompatActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTheme(R.style.PreferencesTheme);
    setContentView(R.layout.waiter_speed_activity);
      setSupportActionBar((Toolbar)findViewById(R.id.toolbar));
      ActionBar ab = getSupportActionBar();
      // Any exception from the action bar setup is swallowed, so the list below is still filled.
      try{

      ab.setHomeButtonEnabled(true);
      ab.setDisplayHomeAsUpEnabled(true);
      ab.setDisplayShowTitleEnabled(true);
      ab.setDisplayUseLogoEnabled(true);
      ab.setIcon(R.drawable.new_0017);
      ab.setTitle(" " + App.getStr(R.string.preferences_category_stats));
      ab.setSubtitle(" " + App.getStr(R.string.preferences_click));
      }catch (Exception ex){}
    ListView listview = (ListView) findViewById(R.id.waiter_speed_listview);

    List<User> usersData = AppStorage.UserHandler.getAllOrderSpeed();

    View header = getLayoutInflater().inflate(R.layout.listview_header,null);
    ((TextView) header.findViewById(R.id.listview_header_name)).setText(getResources().getString(R.string.preferences_waiter_speed));

    // The header is added before setAdapter, which older platform versions require. It takes list
    // position 0, while the adapter's own positions still start at 0 with the first user.
    listview.addHeaderView(header);

    WaiterSpeedAdapter adapter = new WaiterSpeedAdapter(this, usersData);
    listview.setAdapter(adapter);
  }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }

    public class WaiterSpeedAdapter extends BaseAdapter {

    private Activity Act;
    private List<User> Data;
    private LayoutInflater inflater = null;

    public WaiterSpeedAdapter(Activity a, List<User> d) {
      Act = a;
      Data = d;
      inflater = (LayoutInflater) Act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
      return Data.size();
    }

    public User getItem(int position) {
      return Data.get(position);
    }

    public long getItemId(int position) {
      return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
      View vi = convertView;

      // A recycled row is reused. A new one is inflated without a parent, so the layout params on
      // its XML root are not applied.
      if(convertView == null) vi = inflater.inflate(R.layout.waiter_speed_listview, null);

      TextView name = (TextView)vi.findViewById(R.id.waiter_speed_name);
      TextView speed = (TextView)vi.findViewById(R.id.waiter_speed_speed);

      User tmp = new User();
      tmp = Data.get(position);
      name.setText(tmp.getName());
      // Integer division by 100 drops the last two digits, and the last remaining digit becomes
      // the tenths. The shown seconds are therefore the value divided by 1000 and truncated: 12345
      // gives 123 and "12,3 s".
      String time = String.valueOf(tmp.getAvarageTime() / 100L);
      // Below 10 the digit string has one character, so the comma goes in front of it and a 0 is
      // prepended: 850 gives 8, then ",8", then "0,8 s"; 0 gives "0,0 s".
      if(tmp.getAvarageTime() / 100L < 10L) {
        speed.setText("0"+new StringBuilder(time).insert(time.length() -1 , ",").toString() + " s");
      } else {
        speed.setText(new StringBuilder(time).insert(time.length() -1 , ",").toString() + " s");
      }


      return vi;
    }
  }
}
