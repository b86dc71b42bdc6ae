/*
 * Shows one parking location on a ViewPager page and lets the user find a free spot there and
 * reserve it. Clicking Find runs AsyncFindODS, which posts the location id and stores the server's
 * ViewFindItemODS in vFindItemODS. Clicking Accept runs AsyncAccept, which reads that stored spot,
 * so a find has to finish before a reservation can be sent. AsyncAccept then puts the returned
 * ViewFalPash list into the adapter of the activity's ViewPager. Both tasks build the JSON body by
 * hand, unwrap the reply the same way, and share one progress dialog field.
 */
package carmen.software.carmenapps;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class TabFragmentFindPlace extends Fragment {
    /**
     * Item passed to newInstance; its fal_name and fal_com_name fill the sheet and its fal_id is
     * the falID sent by the find request.
     */
    ViewFalPash viewItem;
TextView tab_find_place_txt;
EditText tab_find_car_txt;
/**
 * Location list from the last accept reply that parsed; onPostExecute copies it into the adapter's
 * list.
 */
ViewFalPash[] vFalPash;
TabAdapterFindPlace adap;

/**
 * Written by whichever task starts last, so each onPostExecute dismisses the most recently created
 * dialog.
 */
ProgressDialog progDailog;
ConstraintLayout layoutODS;
/**
 * Filled by a find that parsed; AsyncAccept reads its fas_id, and onPostExecute reads its
 * fas_name_ext and fas_ci_num_his.
 */
ViewFindItemODS vFindItemODS;

  public TabFragmentFindPlace() {
  }

  /**
   * Stores the item in the arguments under the key "ViewFalPash", the same key onCreate reads, so
   * the item is still there when the fragment is recreated from its arguments.
   */
  public static TabFragmentFindPlace newInstance(ViewFalPash item) {
    TabFragmentFindPlace fragmentFirst = new TabFragmentFindPlace();
    Bundle args = new Bundle();
    args.putSerializable("ViewFalPash", item);
    fragmentFirst.setArguments(args);
    return fragmentFirst;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

      // Needs arguments set by newInstance; a fragment made with only the empty constructor has
      // none to read here.
      viewItem = (ViewFalPash) getArguments().getSerializable("ViewFalPash");

  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.tab_fragment_find_place_sheet, container, false);
      TextView parking = (TextView) view.findViewById(R.id.tab_find_parking_txt);
      TextView firma = (TextView) view.findViewById(R.id.tab_find_firma_txt);
      parking.setText(viewItem.fal_name);
      firma.setText(viewItem.fal_com_name);
      Button btnFind = view.findViewById(R.id.btnFragmentFindFind);
      Button btnAccept = view.findViewById(R.id.btnFragmentFindAccept);
//pobieramy adapter do widoku Viewpager
      ViewPager viewPager = (ViewPager) getActivity().findViewById((R.id.viewPagerFindPlace));
      // This adapter backs every page of the pager, so a list that AsyncAccept puts into it
      // changes all pages, not only this one.
      adap = (TabAdapterFindPlace) viewPager.getAdapter();


tab_find_place_txt = (TextView) view.findViewById(R.id.tab_find_place_txt);
tab_find_car_txt = (EditText) view.findViewById(R.id.tab_find_car_txt);
layoutODS = (ConstraintLayout) view.findViewById(R.id.PSFindL2);
btnFind.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
        try {
            // The name is used twice in the URL, giving Global.WebAPIURL +
            // "ParkingSharingFindODS/ParkingSharingFindODS".
            new AsyncFindODS().execute("ParkingSharingFindODS");

        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
});
btnAccept.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {

        try {
            new AsyncAccept().execute("ParkingFahInsert");
        } catch (Exception ex)
        {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
});

      return  view;


  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
  }

    public class AsyncAccept extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            progDailog = new ProgressDialog(getActivity());
            progDailog.setMessage("Rezerwacja miejsca...");
            progDailog .setIndeterminate(false);
            progDailog .setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progDailog .setCancelable(false);
            progDailog .show();

        }
        protected String doInBackground(String... strings) {
            // Read inside the try, so pressing Accept when the last find gave no spot ends as a
            // failure.
            String temp = null;

           try{
                int fas_id = vFindItemODS.fas_id;
                DefaultHttpClient httpClient = new DefaultHttpClient();
                // With "ParkingFahInsert" the target is Global.WebAPIURL +
                // "ParkingFahInsert/ParkingFahInsert".
                HttpPost httpPost = new HttpPost(Global.WebAPIURL + strings[0] + "/" + strings[0]);
                temp = "{";
                temp += "\"fasID\":" + fas_id + ",";
                temp += "\"eventCid\":" + VCControl.ParkingSharingEvent.ParkingShare_Rezerwacja_51.value + ",";
                temp += "\"mode\":" + PSFindPlaceMy.mode + ",";
                // car number is user input, so it is written as an escaped JSON string
                temp += "\"fah_ci_number\":" + new Gson().toJson(tab_find_car_txt.getText().toString()) + ",";
                temp += "\"login\":\"" + Global.login +"\"" ;
                temp += "}";
                StringEntity input = new StringEntity(temp);
                input.setContentType("application/json");
                httpPost.setEntity(input);
                HttpResponse response = httpClient.execute(httpPost);
                InputStream inputStream = response.getEntity().getContent();
                temp = Global.ConvertStreamToString(inputStream);
                // The reply is a JSON text wrapped in a quoted string: "[{\"a\":1}]" loses its
                // backslashes to give "[{"a":1}]", and the substring then drops the outer quotes
                // to leave [{"a":1}].
                temp = temp.replace("\\", "");
                temp = temp.substring(1, (temp.length() - 1));
                httpClient.getConnectionManager().shutdown();
                Gson gson = new Gson();
                // vFalPash is replaced only when parsing succeeds; on an exception the field keeps
                // the previous list.
                vFalPash = gson.fromJson(temp, ViewFalPash[].class);


            }
            catch (Exception ex) {

                return "";
            }



            // Non-empty unwrapped text means success to onPostExecute; the catch returns the
            // literal "".
            return temp;
        }

        protected void onPostExecute(String result)
        {
            // The fragment may be gone (the screen rotated or closed), with its dialog's window.
            if (getActivity() == null) return;
            progDailog.dismiss();
            // The identity check matches the "" literal that doInBackground returns from its
            // catch.
            if(result == ""){ Toast.makeText(getActivity(), "Rezerwacja miejsca nie powiodła się", Toast.LENGTH_LONG).show();}
            else {Toast.makeText(getActivity(), "Miejsce zostało zarezerwowane", Toast.LENGTH_LONG).show();}
            int i=0;
            if(vFalPash != null && vFalPash.length >=0)
            {
                // Clearing before the copy leaves the adapter holding exactly the returned list;
                // an empty array leaves an empty list.
                adap.mFragmentViewFalPash.clear();

            for(i=0; i<vFalPash.length;i++){
                adap.mFragmentViewFalPash.add(vFalPash[i]);
            }
            adap.notifyDataSetChanged();
            }

        }

    }

    public class AsyncFindODS extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progDailog = new ProgressDialog(getActivity());
            progDailog.setMessage("Szukanie miejsca...");
            progDailog.setIndeterminate(false);
            progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progDailog.setCancelable(false);
            progDailog.show();

        }

        protected String doInBackground(String... strings) {
            // Read outside the try, so a null viewItem fails the task instead of giving the error
            // result.
            int fal_id = viewItem.fal_id;
            String temp = null;

            try {
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(Global.WebAPIURL + strings[0] + "/" + strings[0]);
                temp = "{";
                // For fal_id 7 the body is {"falID":7,"login":"…"}, with Global.login placed
                // inside the quotes.
                temp += "\"falID\":" + fal_id + ",";
                temp += "\"login\":\"" + Global.login +"\"" ;
                temp += "}";
                StringEntity input = new StringEntity(temp);
                input.setContentType("application/json");
                httpPost.setEntity(input);

                HttpResponse response = httpClient.execute(httpPost);
                InputStream inputStream = response.getEntity().getContent();
                temp = Global.ConvertStreamToString(inputStream);

                temp = temp.replace("\\", "");
                temp = temp.substring(1, (temp.length() - 1));
                httpClient.getConnectionManager().shutdown();
                Gson gson = new Gson();
                // Gson gives null when the unwrapped text is JSON null, and onPostExecute reports
                // that as no free place.
                vFindItemODS = gson.fromJson(temp, ViewFindItemODS.class);

            } catch (Exception ex) {

                return "";
            }

            return temp;
        }

        protected void onPostExecute(String result) {
            if (getActivity() == null) return;
            progDailog.dismiss();
            // A failed call shows the error toast, not "no places", with or without an earlier
            // successful find.
            if (vFindItemODS == null && result != "") {
                Toast.makeText(getActivity(), "Brak wolnych miejsc", Toast.LENGTH_LONG).show();
            }
            else {
                if(result == ""){Toast.makeText(getActivity(), "Wystąpił błąd przy znajdowaniu miejsca", Toast.LENGTH_LONG).show(); }
                else{
                    // Reveals the PSFindL2 panel and fills in the car number from fas_ci_num_his;
                    // the user can edit it before Accept sends it as fah_ci_number.
                    layoutODS.setVisibility(View.VISIBLE);
                       tab_find_place_txt.setText(vFindItemODS.fas_name_ext);
                       tab_find_car_txt.setText(vFindItemODS.fas_ci_num_his);

                }
            }


        }

    }
}
