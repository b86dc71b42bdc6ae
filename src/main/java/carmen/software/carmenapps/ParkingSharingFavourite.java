/*
 * Lists parking places with a favourite checkbox each and sends every toggle to the web API.
 * onCreate starts AsyncParking, which posts the user view mode and login to
 * ParkingSharingFindMain, parses the reply into falPashes and passes control to
 * ShowFavouriteParkingCompleted, which turns it into Item rows for ItemsListAdapter. Tapping a
 * row's checkbox or text flips its Item, stores it in currentItem and starts AsyncFavourite. That
 * task posts an add or remove request, receives the updated list into falPashes and rebuilds the
 * rows from it. Both tasks write falPashes on a background thread, and it is read on the UI thread
 * afterwards.
 */
package carmen.software.carmenapps;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class ParkingSharingFavourite extends AppCompatActivity {

    /**
     * Shared by both tasks: each creates a new dialog in onPreExecute and dismisses the one held
     * here in onPostExecute.
     */
    ProgressDialog progDailog;
    /**
     * The row last toggled. The click listeners set it before starting AsyncFavourite, because
     * that task's doInBackground reads the row's ID and new state from here.
     */
    Item currentItem;

    /**
     * Last parsed server list. Each successful task replaces it, and it keeps its old value when a
     * step of the request or parse throws, so rebuilding from it shows the last known state.
     */
    ViewFalPash falPashes[];

    ItemsListAdapter myItemsListAdapter;
   ListView listViewParking;

    /**
     * Row models built from falPashes; the adapter works on this list until AsyncFavourite swaps
     * in a fresh one.
     */
    List<Item> items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parking_sharing_favourite);

        listViewParking = (ListView) findViewById(R.id.PSFavouriteLV);
        ShowParking();
    }

    /**
     * The catch only covers failures while starting the task; errors inside it come back as an
     * "ERROR: " result string.
     */
    private void ShowParking() {
        try {
            new AsyncParking().execute("ParkingSharingFindMain");
        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Runs on the UI thread after AsyncParking. On an "ERROR: " result it only shows a toast,
     * leaving the caption unchanged and the list view without an adapter.
     */
    public void ShowFavouriteParkingCompleted(String result) {

        if (result.startsWith("ERROR: ")) {
            Toast.makeText(this, result, Toast.LENGTH_LONG).show();
            return;
        }

        TextView txt =(TextView) findViewById(R.id.PSFavouriteWaitTxt);
        // The caption is replaced only once data has arrived.
        txt.setText("DOSTĘPNE PARKINGI");

        items = new ArrayList<>();

        // One Item per server entry, in server order, so a list position is also the row position
        // used by the adapter.
        for (int i = 0; i < falPashes.length; i++) {
              items.add(new Item(falPashes[i].fal_id, falPashes[i].fal_name, falPashes[i].fal_favourite_cid));
        }

        myItemsListAdapter = new ItemsListAdapter(this,items);
        listViewParking.setAdapter(myItemsListAdapter);
    }

    /**
     * Binds Item rows to check_list_row views; each row shows ItemString next to a checkbox that
     * mirrors Item.checked.
     */
    public class ItemsListAdapter extends BaseAdapter {
        private Context context;

        public List<Item> list;


        ItemsListAdapter(Context context, List<Item> list) {
            this.context = context;
            this.list = list;

        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Returns the position itself, so IDs change whenever the list is rebuilt.
            return position;
        }

        public boolean isChecked(int position) {
            return list.get(position).checked;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View v = convertView;
            ViewHolder holder = new ViewHolder();

            // A recycled row's holder is read back from its tag, so the ViewHolder made above is
            // kept only for newly inflated rows.
            if (v == null) {
                LayoutInflater li = ((Activity) context).getLayoutInflater();
                v = li.inflate(R.layout.check_list_row, null);
                holder.checkBox = (CheckBox) v.findViewById(R.id.rowCheckBox);
                holder.text = (TextView) v.findViewById(R.id.rowTextView);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();

            }

            // Favourites get the colour and the others none, so a recycled favourite row does not
            // keep it.
            if(list.get(position).checked==true)
               v.setBackgroundColor(getResources().getColor(R.color.colorRowFavourite));
            else
               v.setBackgroundResource(0);
            holder.checkBox.setChecked(list.get(position).checked);


            String itemStr = list.get(position).ItemString;

            holder.text.setText(itemStr);
            // Listeners are set again on every bind, so a recycled row acts on the position it now
            // shows, not the one it showed before.
            holder.checkBox.setTag(position);
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The model is flipped before the request so the request sends the new state;
                    // AsyncFavourite turns checked=true into an Add request and false into Remove.
                    boolean newState = !list.get(position).isChecked();

                    list.get(position).checked = newState;
                    currentItem = list.get(position);

                    try {
                        new AsyncFavourite().execute("ParkingSharingFacService");
                    } catch (Exception ex) {
                        Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            });

            // Tapping the text does the same as tapping the checkbox.
            holder.text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean newState = !list.get(position).isChecked();

                    list.get(position).checked = newState;
                    currentItem = list.get(position);

                    try {
                        new AsyncFavourite().execute("ParkingSharingFacService");
                    } catch (Exception ex) {
                        Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            });

            holder.checkBox.setChecked(isChecked(position));

            return v;
        }

    }

    static class ViewHolder {
        CheckBox checkBox;
        TextView text;
    }

    /**
     * Row model. checked starts from the server's favourite marker: a fal_favourite_cid of 0 gives
     * an unchecked row, and any other value, e.g. 7, gives a checked one.
     */
    public class Item {
        boolean checked;
        String ItemString;
        int ID;

        Item(int ID, String itemString, int favouriteCid) {
            this.ID = ID;
        ItemString = itemString;
            if (favouriteCid == 0)
                checked = false;
            else
                checked = true;

        }
        public boolean isChecked() {
            return checked;
        }

    }

    /**
     * Sends the toggle of currentItem and receives the whole updated list in reply.
     */
    public class AsyncFavourite extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            try {
                int modeChange;

                // currentItem has already been flipped by the click listener, so the mode matches
                // what the user now sees.
                if (currentItem.checked)
                    modeChange = VCControl.ParkingSharingFavouriteModeChange.Add.value;
                else
                    modeChange = VCControl.ParkingSharingFavouriteModeChange.Remove.value;

                DefaultHttpClient httpClient = new DefaultHttpClient();
                // The service name serves as both path segments, e.g.
                // ParkingSharingFacService/ParkingSharingFacService after the base URL.
                HttpPost httpPost = new HttpPost(Global.WebAPIURL + strings[0] + "/" + strings[0]);

                // Hand-built JSON body. For a row with ID 12 it starts {"fac_fal_id":12, followed
                // by the mode change, the user view mode and the login.
                String json = "{";
                json += "\"fac_fal_id\":" + currentItem.ID + ",";
                json += "\"modeChange\":" + modeChange + ",";
                json += "\"modeView\":" + VCControl.ParkingSharingFindPlaceMode.User.value + ",";
                json += "\"login\":\"" + Global.login + "\"";
                json += "}";

                StringEntity input = new StringEntity(json);
                input.setContentType("application/json");
                httpPost.setEntity(input);

                //Makes the httpRequest
                HttpResponse response = httpClient.execute(httpPost);

                //Get the data in the entity
                InputStream inStream = response.getEntity().getContent();

                String tmp = Global.ConvertStreamToString(inStream);
                // The reply is a JSON string literal holding the list. Removing every backslash
                // and then the first and last characters turns "[{\"a\":1}]" into [{"a":1}], which
                // Gson can parse.
                tmp = tmp.replace("\\", "");
                tmp = tmp.substring(1, tmp.length() - 1);

                //then when done
                httpClient.getConnectionManager().shutdown();
                Gson gson = new Gson();
                // Written here on the background thread; onPostExecute reads it after this method
                // returns.
                falPashes = gson.fromJson(tmp, ViewFalPash[].class);

                return tmp;
            } catch (Exception ex) {
                // Errors become a result string, so reporting them is left to the UI thread.
                return "ERROR: " + ex.getMessage();
            }
        }

        @Override
        protected void onPreExecute() {
            // Things to be done before execution of long running operation. For
            // example showing ProgressDialog
            super.onPreExecute();

            // A non-cancelable spinner stays up for the whole request.
            progDailog = new ProgressDialog(ParkingSharingFavourite.this);
            progDailog.setMessage("Wczytywanie...");
            progDailog.setIndeterminate(false);
            progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progDailog.setCancelable(false);
            progDailog.show();
        }


        @Override
        protected void onPostExecute(String result) {
            progDailog.dismiss();

            // An "ERROR: " result is shown; the list is rebuilt from falPashes either way, so a
            // failed toggle reverts.
            if (result.startsWith("ERROR: "))
                Toast.makeText(ParkingSharingFavourite.this, result, Toast.LENGTH_LONG).show();
            items = new ArrayList<Item>();

            for (int i = 0; i < falPashes.length; i++) {
                items.add( new Item(falPashes[i].fal_id,falPashes[i].fal_name,falPashes[i].fal_favourite_cid));
            }
            // The old list is cleared before the adapter takes the new one; setting the adapter
            // again makes the ListView redraw from it.
            myItemsListAdapter.list.clear();
            myItemsListAdapter.list = items;
            listViewParking.setAdapter(myItemsListAdapter);
        }
    }

    /**
     * Loads the initial list for the user view mode.
     */
    public class AsyncParking extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            try {
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(Global.WebAPIURL + strings[0] + "/" + strings[0]);

                String json = "{";
                    // The body is {"mode":…,"login":"…"}, holding the user view mode and the
                    // stored login.
                    json += "\"mode\":" + VCControl.ParkingSharingFindPlaceMode.User.value + ",";
                json += "\"login\":\"" + Global.login + "\"";
                json += "}";

                StringEntity input = new StringEntity(json);
                input.setContentType("application/json");
                httpPost.setEntity(input);

                //Makes the httpRequest
                HttpResponse response = httpClient.execute(httpPost);

                //Get the data in the entity
                InputStream inStream = response.getEntity().getContent();

                // Same unwrapping of the quoted JSON reply as in AsyncFavourite.
                String tmp = Global.ConvertStreamToString(inStream);
                tmp = tmp.replace("\\", "");
                tmp = tmp.substring(1, tmp.length() - 1);

                //then when done
                httpClient.getConnectionManager().shutdown();
                Gson gson = new Gson();
                  falPashes = gson.fromJson(tmp, ViewFalPash[].class);

                return tmp;
            } catch (Exception ex) {
                return "ERROR: " + ex.getMessage();
            }
        }

        @Override
        protected void onPreExecute() {
            // Things to be done before execution of long running operation. For
            // example showing ProgressDialog
            super.onPreExecute();

            progDailog = new ProgressDialog(ParkingSharingFavourite.this);
            progDailog.setMessage("Wczytywanie...");
            progDailog.setIndeterminate(false);
            progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progDailog.setCancelable(false);
            progDailog.show();
        }


        @Override
        protected void onPostExecute(String result) {
            progDailog.dismiss();
            // Error or not, the result goes to ShowFavouriteParkingCompleted, which checks for the
            // "ERROR: " prefix.
            ShowFavouriteParkingCompleted(result);

        }
    }
}
