/*
 * Lets the user pick one person from a list fetched from the web API, and hands the choice back
 * through static fields of CarHisEvent. onCreate wires the click listener and calls ShowUs, which
 * starts the Async task. That task's background step posts the app version and login and parses
 * the reply into the users field. Its onPostExecute then calls ShowUsCompleted on the UI thread,
 * which fills the list or shows an error toast. A click stores the picked person's id and name and
 * closes the screen.
 */
package carmen.software.carmenapps;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class ChooseUsActivity  extends AppCompatActivity {

    /**
     * Filled by the background task from the parsed reply. It stays null when the request or
     * parsing fails, and ShowUsCompleted treats null as the error case.
     */
    UsInfo[] users;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_us);

        ListView listView = (ListView) findViewById(R.id.lvUs);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The adapter is built over the users array, so the item at this position is the
                // UsInfo shown on that row.
                UsInfo us = (UsInfo)parent.getItemAtPosition(position);

                Global.Vibrate(ChooseUsActivity.this);

                CarHisEvent.UsChosenID = us.us_id;
                // The name is stored surname first, then a single space, then the first name.
                CarHisEvent.UsChosenName = us.us_surname + " " + us.us_name;

                ChooseUsActivity.this.finish();
                // The flag is set after finish(), which only schedules closing, so this line still
                // runs.
                CarHisEvent.choseUsInvoked = true;
            }
        });

        ShowUs();
    }

        private void ShowUs()
    {

        try {
            Async myAsync = new Async();
            myAsync.execute("RetrieveUsers");
        }
        catch(Exception ex)
        {
            Toast.makeText(this,ex.getMessage(),Toast.LENGTH_LONG).show();
        }
    }





    public void ShowUsCompleted(String result){
        if (users == null) {
            // result is either the exception message or the reply text, whichever the background
            // task returned.
            Toast.makeText(this, result, Toast.LENGTH_LONG).show();
            return;
        }

        TextView textView  = (TextView)findViewById(R.id.txtChooseUsWait);
        textView.setText("Wybierz uzytkownika");

        ListView list = (ListView) findViewById(R.id.lvUs);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setTextFilterEnabled(true);


        ArrayAdapter<UsInfo> adapter = new ArrayAdapter<UsInfo>(this,
                android.R.layout.simple_list_item_single_choice, users);
        list.setAdapter(adapter);
    }



    public class Async extends AsyncTask<String,Void,String> {


        @Override
        protected String doInBackground(String... strings) {
            try {
                DefaultHttpClient httpClient = new DefaultHttpClient();
                // The action name is used twice, so "RetrieveUsers" becomes the base URL followed
                // by RetrieveUsers/RetrieveUsers.
                HttpPost httpPost = new HttpPost(Global.WebAPIURL +strings[0] + "/"+strings[0]);

                String json = "{";
                json +=  "\"version\":"+ConfigVersion.getVersion().value+",";
                json +=  "\"login\":\""+Global.login+"\"";
                json += "}";

                StringEntity input = new StringEntity(json);
                input.setContentType("application/json");
                httpPost.setEntity(input);

                HttpResponse response = httpClient.execute(httpPost);


                InputStream inStream = response.getEntity().getContent();
                String message = Global.ConvertStreamToString(inStream);
                // The reply arrives as a JSON string that holds escaped JSON. For example,
                // "[{\"us_id\":1}]" becomes "[{"us_id":1}]" once every backslash is removed, and
                // the next step drops the outer quotes. A body shorter than two characters makes
                // substring throw, which ends in the catch below.
                message = message.replace("\\","");

                // strip the surrounding quotes of the JSON string returned by the API
                message = message.substring(1, message.length()-1);

                httpClient.getConnectionManager().shutdown();

                Gson g = new Gson();

                users = g.fromJson(message, UsInfo[].class);

                return message;
            }catch (Exception ex){
                // On any failure users keeps its earlier value (null on first use), and the
                // message becomes the toast text.
                return ex.getMessage();
            }



        }


        @Override
        protected void onPostExecute( String result )
        {
            ShowUsCompleted(result);
        }
    }
}
