package carmen.software.carmenapps;

import org.junit.Test;

/**
 * The README's start: the app on a phone here, logging in with the login and password given on
 * the command line (-Dlogin, -Dpassword); prints what the screen then shows.
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() {
        // Missing properties become empty strings, so the login is then tried with blank
        // credentials.
        String shown = logIn(System.getProperty("login", ""), System.getProperty("password", ""));
        System.out.println();
        System.out.println("Web API (stand-in): " + api.baseUrl());
        System.out.println("Ekran pokazuje: " + shown);
        System.out.println();
    }
}
