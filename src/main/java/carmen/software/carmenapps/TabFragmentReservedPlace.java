/*
 * Shows one reserved parking spot on a ViewPager page with buttons to give it up or to file a
 * complaint. onCreateView fills the sheet from the ViewFasPash passed to newInstance and shows or
 * hides the two action buttons from flags in that item. Zwolnij sends event 52 and the Add button
 * sends event 53 to the same ParkingFahInsert endpoint, both in mode Rezerwujacy. Both tasks
 * replace the shared adapter's list with the ViewFasPash array the server returns. The Skarga
 * button sends nothing itself; it only reveals the panel that holds the Add button.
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
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class TabFragmentReservedPlace extends Fragment {
    /**
     * Item passed to newInstance; its fas_id is the fasID both requests send, and its flag fields
     * control which buttons show.
     */
    ViewFasPash viewItem;
    /**
     * Both tasks write this one field, so whichever started last owns the dialog that
     * onPostExecute dismisses.
     */
    ProgressDialog progDailog;
    /**
     * List from the last reply that parsed; on a failed call it keeps its previous value.
     */
    ViewFasPash[] vFasPash;
    TabAdapterReservedPlace adap;
  public TabFragmentReservedPlace() {
  }

  /**
   * Saves the item under the key "ViewFasPash", the key onCreate reads back.
   */
  public static TabFragmentReservedPlace newInstance(ViewFasPash item) {
      TabFragmentReservedPlace fragmentFirst = new TabFragmentReservedPlace();
    Bundle args = new Bundle();
    args.putSerializable("ViewFasPash", item);
    fragmentFirst.setArguments(args);
    return fragmentFirst;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

      // Relies on arguments set by newInstance; without them getArguments gives nothing to read
      // here.
      viewItem = (ViewFasPash) getArguments().getSerializable("ViewFasPash");

  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.tab_fragment_reserved_place_sheet, container, false);
      TextView tab_reserved_place_txt =  (TextView) view.findViewById(R.id.tab_reserved_place_txt);
      TextView tab_reserved_status_txt =  (TextView) view.findViewById(R.id.tab_reserved_status_txt);
      tab_reserved_place_txt.setText(viewItem.fas_name_ext);
      tab_reserved_status_txt.setText(viewItem.fas_fah_event_name);
     Button btnSkarga = view.findViewById(R.id.btnFragmentReservedSkarga);
      Button btnZwolnij = view.findViewById(R.id.btnFragmentReservedZwolnij);
      Button btnAdd = view.findViewById(R.id.btnFragmentReservedAdd);
      final ConstraintLayout layoutSkarga = (ConstraintLayout) view.findViewById(R.id.PS_reserved_2);
     // Flags from the server: 1 shows a button and 0 hides it; any other value leaves the
     // visibility set in the layout.
     int btn_skarga_value = viewItem.fas_btn_53_skarga_us_cid;
     int btn_zwolnij_value = viewItem.fas_btn_52_zwolniej_us_cid;
     if(btn_skarga_value == 1)  {btnSkarga.setVisibility(View.VISIBLE);}
     else if (btn_skarga_value == 0)  {btnSkarga.setVisibility(View.INVISIBLE);}
     if(btn_zwolnij_value == 1)  {btnZwolnij.setVisibility(View.VISIBLE);}
     else if (btn_zwolnij_value == 0)  {btnZwolnij.setVisibility(View.INVISIBLE);}

     //pobieramy adapter do widoku Viewpager
      ViewPager viewPager = (ViewPager) getActivity().findViewById((R.id.viewPagerReservedPlace));
      // The adapter belongs to the activity's pager, so a list that a task puts into it changes
      // every reserved-place page.
      adap = (TabAdapterReservedPlace) viewPager.getAdapter();

      btnSkarga.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {

              // Only reveals the PS_reserved_2 panel; the complaint is sent later by btnAdd inside
              // that panel.
              layoutSkarga.setVisibility(View.VISIBLE);
          }
      });

     btnZwolnij.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
                 try {
                     // The endpoint name is used as both path segments: Global.WebAPIURL +
                     // "ParkingFahInsert/ParkingFahInsert".
                     new AsyncZwolnij().execute("ParkingFahInsert");

                 } catch (Exception ex)
                 {
                     Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
                 }
         }
     });

     btnAdd.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {

             try {
                 // Same endpoint as the release; only the eventCid in the body tells the two
                 // requests apart.
                 new AsyncSkarga().execute("ParkingFahInsert");

             } catch (Exception ex)
             {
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

  public class AsyncZwolnij extends AsyncTask<String, Void, String> {

      @Override
      protected void onPreExecute() {
          super.onPreExecute();

          progDailog = new ProgressDialog(getActivity());
          progDailog.setMessage("Zwalnianie miejsca...");
          progDailog.setIndeterminate(false);
          progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
          progDailog.setCancelable(false);
          progDailog.show();

      }

      protected String doInBackground(String... strings) {
          // Read outside the try, so a missing viewItem fails the task instead of returning "".
          int fas_id = viewItem.fas_id;
          String temp = null;

          try {
              DefaultHttpClient httpClient = new DefaultHttpClient();
              HttpPost httpPost = new HttpPost(Global.WebAPIURL + strings[0] + "/" + strings[0]);
              temp = "{";
              // For fas_id 12 the body becomes {"fasID":12,"eventCid":52,"mode":3,"login":"…"}.
              temp += "\"fasID\":" + fas_id + ",";
              temp += "\"eventCid\":" + VCControl.ParkingSharingEvent.ParkingShare_OdwolanieZwolnienie_52.value + ",";
              temp += "\"mode\":" + VCControl.ParkingSharingMode.Rezerwujacy.value + ",";
              temp += "\"login\":\"" + Global.login +"\"" ;
              temp += "}";
              StringEntity input = new StringEntity(temp);
              input.setContentType("application/json");
              httpPost.setEntity(input);

              HttpResponse response = httpClient.execute(httpPost);
              InputStream inputStream = response.getEntity().getContent();
              temp = Global.ConvertStreamToString(inputStream);

              // Unwraps a reply such as "[{\"x\":1}]": removing backslashes and then the first and
              // last character leaves [{"x":1}].
              temp = temp.replace("\\", "");
              temp = temp.substring(1, (temp.length() - 1));
              httpClient.getConnectionManager().shutdown();
              Gson gson = new Gson();
              // Parse errors fall into the catch, so vFasPash is set only when the reply is a
              // valid array.
              vFasPash = gson.fromJson(temp, ViewFasPash[].class);

          } catch (Exception ex) {

              return "";
          }

          // The unwrapped JSON, non-empty on success; the catch returns the literal "" instead.
          return temp;
      }

      protected void onPostExecute(String result) {
          // The fragment may be gone (the screen rotated or closed), with its dialog's window.
          if (getActivity() == null) return;
          progDailog.dismiss();
          // The identity check matches the "" literal that the catch returns.
          if (result == "") {
              Toast.makeText(getActivity(), "Zwolnienie miejsca nie powiodło się", Toast.LENGTH_LONG).show();
          } else {
              Toast.makeText(getActivity(), "Miejsce zostało zwolnione", Toast.LENGTH_LONG).show();
          }
          int i = 0;
          // Clearing before the copy makes the adapter hold exactly the returned list; an empty
          // reply array empties it.
          if (vFasPash != null && vFasPash.length >= 0) {
              adap.mFragmentViewFasPash.clear();

              for (i = 0; i < vFasPash.length; i++) {
                  adap.mFragmentViewFasPash.add(vFasPash[i]);
              }
              adap.notifyDataSetChanged();
          }

      }
  }

    public class AsyncSkarga extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progDailog = new ProgressDialog(getActivity());
            progDailog.setMessage("Składanie skargi...");
            progDailog.setIndeterminate(false);
            progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progDailog.setCancelable(false);
            progDailog.show();

        }

        protected String doInBackground(String... strings) {
            // Same fasID as the release request; only eventCid 53 differs in the body.
            int fas_id = viewItem.fas_id;
            String temp = null;

            try {
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(Global.WebAPIURL + strings[0] + "/" + strings[0]);
                temp = "{";
                temp += "\"fasID\":" + fas_id + ",";
                // Event 53 with mode Rezerwujacy (3) is the complaint request; the server's reply
                // list then replaces the pages.
                temp += "\"eventCid\":" + VCControl.ParkingSharingEvent.ParkingShare_SkargaZajety_53.value + ",";
                temp += "\"mode\":" + VCControl.ParkingSharingMode.Rezerwujacy.value + ",";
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
                // A parse failure leaves vFasPash holding the result of any earlier call.
                vFasPash = gson.fromJson(temp, ViewFasPash[].class);

            } catch (Exception ex) {

                return "";
            }

            return temp;
        }

        protected void onPostExecute(String result) {
            // Stops when the fragment is detached, since the dialog and toasts need its activity.
            if (getActivity() == null) return;
            progDailog.dismiss();
            // Checks the same literal "" that the catch in doInBackground returns.
            if (result == "") {
                Toast.makeText(getActivity(), "Składanie skargi nie powiodło się", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), "Skarga została złożona", Toast.LENGTH_LONG).show();
            }
            int i = 0;
            // On failure a list from an earlier release or complaint, if there was one, is copied
            // into the adapter again.
            if (vFasPash != null && vFasPash.length >= 0) {
                adap.mFragmentViewFasPash.clear();

                for (i = 0; i < vFasPash.length; i++) {
                    adap.mFragmentViewFasPash.add(vFasPash[i]);
                }
                adap.notifyDataSetChanged();
            }

        }
}
}
