/*
 * Boots the game. VSERV_BCI_orgApp_Start_000 creates the leaderboard defaults, a MainCanvas set to
 * one device profile, and the GameCanvas. VSERV_BCI_orgApp_Start_001 then fills the leaderboard
 * and player details from the record ScoreScreen loads, and shows the canvas, so it needs the
 * first method to have run. startApp and showAdAtEnd each give VSERV_BCI_CLASS_000 a fresh
 * configuration table, with keys for the start or the end of the session. Later screens reach the
 * canvas, its score screen and the submit form through this MIDlet.
 */
package game;

import java.util.Hashtable;

import app.main.MainCanvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {
    public GameCanvas gameCanvas;
    /**
     * Five leaderboard slots in rank order, paired by index with topScores; MenuRenderer's
     * top-score table reads topScores.
     */
    String[] topNames;
    int[] topScores;

    String playerName;
    String playerEmail;
    String playerCountry;


    public Display display;
    ScoreSubmitForm submitScreen;
    SubmitConfig submitConfig;
    /**
     * Static and replaced as a whole on each startApp and showAdAtEnd call, so it holds the keys
     * of the last caller.
     */
    static Hashtable vservConfigHashTable;

    public void VSERV_BCI_orgApp_Start_000() {
        // Defaults stay in any slot that the stored record does not overwrite.
        topNames = new String[]{"A", "B", "C", "D", "E"};
        topScores = new int[]{0, 0, 0, 0, 0};

        MainCanvas mycanvas = new MainCanvas();
        mycanvas.setGameName("DeliverXpress");
        mycanvas.configureDevice("M2");

        display = Display.getDisplay(this);

        gameCanvas = new GameCanvas(this, mycanvas);
        gameCanvas.setFullScreenMode(true);

    }

    protected void startApp() {

        // Only the start-of-session keys are set here; showAdAtEnd builds its own table with the
        // _end keys.
        vservConfigHashTable = new Hashtable();
        vservConfigHashTable.put("showAt", "both");
        vservConfigHashTable.put("appId_start", "1029");
        vservConfigHashTable.put("categoryId", "23");
        vservConfigHashTable.put("viewMandatory_start", "true");

        VSERV_BCI_CLASS_000 adVserve = new VSERV_BCI_CLASS_000(this, vservConfigHashTable);
        adVserve.showAtStart();

    }


    public void VSERV_BCI_orgApp_Start_001() {

        ScoreScreen.load();

        // The stored record holds five name/score pairs and three settings, separated by marker characters
        if (ScoreScreen.data != null && !ScoreScreen.data.equals("")) {
            try {
                // Each field is cut at the first occurrence of its marker. A record shaped like
                // A@10/B*8~C^6(D)4!E#2%name&mail$country+ gives names A to E with scores 10 down
                // to 2. A name that contains any marker character shifts every later field.
                topNames[0] = ScoreScreen.data.substring(0, ScoreScreen.data.indexOf('@'));
                topScores[0] = Integer.parseInt(ScoreScreen.data.substring(ScoreScreen.data.indexOf('@') + 1, ScoreScreen.data.indexOf('/')));

                topNames[1] = ScoreScreen.data.substring(ScoreScreen.data.indexOf('/') + 1, ScoreScreen.data.indexOf('*'));
                topScores[1] = Integer.parseInt(ScoreScreen.data.substring(ScoreScreen.data.indexOf('*') + 1, ScoreScreen.data.indexOf('~')));

                topNames[2] = ScoreScreen.data.substring(ScoreScreen.data.indexOf('~') + 1, ScoreScreen.data.indexOf('^'));
                topScores[2] = Integer.parseInt(ScoreScreen.data.substring(ScoreScreen.data.indexOf('^') + 1, ScoreScreen.data.indexOf('(')));

                topNames[3] = ScoreScreen.data.substring(ScoreScreen.data.indexOf('(') + 1, ScoreScreen.data.indexOf(')'));
                topScores[3] = Integer.parseInt(ScoreScreen.data.substring(ScoreScreen.data.indexOf(')') + 1, ScoreScreen.data.indexOf('!')));

                topNames[4] = ScoreScreen.data.substring(ScoreScreen.data.indexOf('!') + 1, ScoreScreen.data.indexOf('#'));
                topScores[4] = Integer.parseInt(ScoreScreen.data.substring(ScoreScreen.data.indexOf('#') + 1, ScoreScreen.data.indexOf('%')));

                playerName = ScoreScreen.data.substring(ScoreScreen.data.indexOf('%') + 1, ScoreScreen.data.indexOf('&'));
                playerEmail = ScoreScreen.data.substring(ScoreScreen.data.indexOf('&') + 1, ScoreScreen.data.indexOf('$'));
                playerCountry = ScoreScreen.data.substring(ScoreScreen.data.indexOf('$') + 1, ScoreScreen.data.indexOf('+'));

            } catch (Exception ex) {
                // A malformed record keeps the slots parsed before the failure and leaves the rest
                // at their defaults. If the canvas is already showing, the method stops here.
                System.out.println(ex);
                System.out.println("xxxxxxxxxxxx");
                if (Display.getDisplay(this).getCurrent() == gameCanvas) {
                    return;
                }

            }
        }
        // Reached with or without a stored record, so the game canvas appears even on first run.
        display.setCurrent(gameCanvas);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    public final void showAdAtEnd() {
        try {
            // destroyApp is empty here, so this call changes no state. Any failure while building
            // or showing the end ad is only printed.
            destroyApp(false);
            vservConfigHashTable = new Hashtable();
            vservConfigHashTable.put("showAt", "both");
            vservConfigHashTable.put("appId_end", "1029");
            vservConfigHashTable.put("categoryId", "23");
            vservConfigHashTable.put("viewMandatory_end", "true");
            VSERV_BCI_CLASS_000 adVserve = new VSERV_BCI_CLASS_000(this, vservConfigHashTable);
            adVserve.showAtEnd();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void showMenu() {
        // Requires gameCanvas.scoreScreen to be non-null; MenuRenderer.setMode(0) clears it.
        display.setCurrent(gameCanvas.scoreScreen);
    }

    public final void submit(Image image) {
        System.out.println("gosumbit...");
        submitScreen = null;
        // Both branches pass the score held by the canvas's score screen and submitConfig. Only
        // whether an image is given decides which ScoreSubmitForm constructor runs.
        if (image == null) {
            submitScreen = new ScoreSubmitForm(this, gameCanvas.scoreScreen.score, submitConfig);
            display.setCurrent(submitScreen);
            System.out.println("submit...");
        } else {
            submitScreen = new ScoreSubmitForm(this, gameCanvas.scoreScreen.score, submitConfig, image);
            display.setCurrent(submitScreen);
        }

    }
}
