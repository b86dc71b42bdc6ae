/*
 * Shows one parking record as a pager page, with two buttons that post a state change for it to
 * the web API. newInstance puts the record in the fragment arguments, and onCreate reads it back.
 * Each button runs its own AsyncTask: it shows a blocking spinner, then posts the record id, an
 * event code and the login. The task parses the reply as an array of records. On the UI thread it
 * replaces the shared TabAdapter list with that array and notifies the adapter, which rebuilds
 * every page, this one included.
 */
package carmen.software.carmenapps;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class TabFragment extends Fragment {

    /**
     * Record shown on this page. It is read from the arguments in onCreate, so it survives the
     * pager recreating the fragment.
     */
    ViewFasPash viewItem;

    /**
     * Latest array from the server, written on the background thread and read in onPostExecute. If
     * a later call fails before parsing, the array from an earlier call remains.
     */
    ViewFasPash [] vFasPash;

    TabAdapter adap;

    /**
     * Each task creates it in onPreExecute and dismisses it in onPostExecute.
     */
    ProgressDialog progDailog;

    /**
     * Stores the item as a Serializable argument, so ViewFasPash must be Serializable. Arguments
     * are restored when the fragment is recreated.
     */
    public static TabFragment newInstance(ViewFasPash item) {
        TabFragment fragmentFirst = new TabFragment();
        Bundle args = new Bundle();
        args.putSerializable("ViewFasPash", item);
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires creation through newInstance, because without arguments getArguments returns
        // null.
        viewItem = (ViewFasPash) getArguments().getSerializable("ViewFasPash");
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.tab_fragment_sheet, container, false);

        TextView place = (TextView) view.findViewById(R.id.tab_place_txt);
        TextView status = (TextView) view.findViewById(R.id.tab_status_txt);

        place.setText(viewItem.fas_name_ext);
        status.setText(viewItem.fas_fah_event_name);

        final Button btnBlock = (Button) view.findViewById(R.id.btnFragmentBlock);
        final Button btnShare = (Button) view.findViewById(R.id.btnFragmentShare);

        // For each flag, 1 shows the button and 0 hides it but keeps its space. Any other value
        // leaves the visibility set by the layout.
        final int btn_block_value = viewItem.fas_btn_54_blokuj_own_cid;
        final int btn_share_value = viewItem.fas_btn_55_zwolnij_own_cid;

        if (btn_block_value == 1)
            btnBlock.setVisibility(View.VISIBLE);
        else if (btn_block_value == 0)
            btnBlock.setVisibility(View.INVISIBLE);

        if (btn_share_value == 1)
            btnShare.setVisibility(View.VISIBLE);
        else if (btn_share_value == 0)
            btnShare.setVisibility(View.INVISIBLE);

        // Looks the pager up in the host activity, so the activity layout must have R.id.viewPager
        // with a TabAdapter, or the cast fails.
        ViewPager viewPager = (ViewPager) getActivity().findViewById(R.id.viewPager);
        adap = (TabAdapter) viewPager.getAdapter();

        btnBlock.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    new Async().execute("ParkingFahInsert");
                } catch (Exception ex) {
                    Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });

        btnShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    new AsyncU().execute("ParkingFahInsert");
                } catch (Exception ex) {
                    Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });

        return view;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public class AsyncU extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Needs an attached activity when the task starts. The dialog cannot be cancelled, so
            // the user waits until onPostExecute dismisses it.
            progDailog = new ProgressDialog(getActivity());
            progDailog.setMessage("Udostępnianie miejsca...");
            progDailog.setIndeterminate(false);
            progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progDailog.setCancelable(false);
            progDailog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Taken from this page's record, so fas_id 12 is sent as "fasID":12.
            int fas_id = viewItem.fas_id;
            try {
                DefaultHttpClient httpClient = new DefaultHttpClient();

                HttpPost httpPost = new HttpPost(Global.WebAPIURL + strings[0] + "/" + strings[0]);

                String json = "{";

                json += "\"fasID\":" + fas_id + ",";
                json += "\"eventCid\":" + VCControl.ParkingSharingEvent.ParkingShare_WolnyStalego_55.value + ",";
                json += "\"mode\":" + VCControl.ParkingSharingMode.User.value + ",";
                // Gson quotes and escapes the login into a valid JSON string, or writes null when
                // the login is null.
                json += "\"login\":" + new Gson().toJson(Global.login);

                json += "}";

                StringEntity input = new StringEntity(json);
                input.setContentType("application/json");
                httpPost.setEntity(input);

                HttpResponse response = httpClient.execute(httpPost);
                InputStream inStream = response.getEntity().getContent();

                String message = Global.ConvertStreamToString(inStream);
                message = message.replace("\\", "");

                // Removes the outer quotes once the backslashes are gone. A body under two
                // characters throws here, and the task then returns the empty string.
                message = message.substring(1, message.length() - 1);

                httpClient.getConnectionManager().shutdown();

                Gson gson = new Gson();

                // Parsed as an array because the whole reply later replaces the adapter list, not
                // just this record.
                vFasPash = gson.fromJson(message, ViewFasPash[].class);

                // A non-empty result means success. Any exception falls through to the empty
                // return below, which onPostExecute shows as failure.
                return message;
            } catch (Exception e) {
            }
            return "";
        }

        protected void onPostExecute(String result) {
            // The fragment may be gone (the screen rotated or closed), with its dialog's window.
            if (getActivity() == null) return;
            progDailog.dismiss();

            // The empty string from the failure path selects the failure toast.
            if (result == "")
                Toast.makeText(getActivity(), "Udostępnienie miejsca nie powiodła się", Toast.LENGTH_LONG).show();
            else
                Toast.makeText(getActivity(), "Miejsce zostało udostępnione", Toast.LENGTH_LONG).show();

            // Runs only when a reply was parsed. The list is replaced as a whole, so a reply with
            // zero records leaves the pager with no pages.
            if (vFasPash != null && vFasPash.length >= 0) {

                adap.mFragmentViewFasPash.clear();

                for (int i = 0; i < vFasPash.length; i++) {
                    adap.mFragmentViewFasPash.add(vFasPash[i]);
                }

                // Because getItemPosition returns POSITION_NONE, this rebuilds every page,
                // including this fragment.
                adap.notifyDataSetChanged();
            }
        }
    }


    /**
     * Same flow as AsyncU, but it sends the block event code and shows its own messages.
     */
    public class Async extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progDailog = new ProgressDialog(getActivity());
            progDailog.setMessage("Blokowanie miejsca...");
            progDailog.setIndeterminate(false);
            progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progDailog.setCancelable(false);
            progDailog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            int fas_id = viewItem.fas_id;
            try {
                DefaultHttpClient httpClient = new DefaultHttpClient();

                HttpPost httpPost = new HttpPost(Global.WebAPIURL + strings[0] + "/" + strings[0]);

                String json = "{";

                json += "\"fasID\":" + fas_id + ",";
                // Block event code; the mode is the same user mode that the share request sends.
                json += "\"eventCid\":" + VCControl.ParkingSharingEvent.ParkingShare_BlokadaStalego_54.value + ",";
                json += "\"mode\":" + VCControl.ParkingSharingMode.User.value + ",";
                json += "\"login\":" + new Gson().toJson(Global.login);

                json += "}";

                StringEntity input = new StringEntity(json);
                input.setContentType("application/json");
                httpPost.setEntity(input);

                HttpResponse response = httpClient.execute(httpPost);
                InputStream inStream = response.getEntity().getContent();

                String message = Global.ConvertStreamToString(inStream);
                message = message.replace("\\", "");

                message = message.substring(1, message.length() - 1);

                httpClient.getConnectionManager().shutdown();

                Gson gson = new Gson();

                vFasPash = gson.fromJson(message, ViewFasPash[].class);

                return message;
            } catch (Exception e) {
            }
            return "";
        }

        protected void onPostExecute(String result) {
            if (getActivity() == null) return;
            progDailog.dismiss();

            if (result == "")
                Toast.makeText(getActivity(), "Blokada miejsca nie powiodła się", Toast.LENGTH_LONG).show();
            else
                Toast.makeText(getActivity(), "Miejsce zostało zablokowane", Toast.LENGTH_LONG).show();

            // Same replacement as in AsyncU: a parsed reply, even an empty one, fully replaces the
            // pager list.
            if (vFasPash != null && vFasPash.length >= 0) {

                adap.mFragmentViewFasPash.clear();

                for (int i = 0; i < vFasPash.length; i++) {
                    adap.mFragmentViewFasPash.add(vFasPash[i]);
                }

                adap.notifyDataSetChanged();
            }
        }
    }
}
