/*
 * Robolectric tests for mainActivity that drive its views as a user would: typing names, bids and
 * tricks made, confirming dialogs and pressing back. They then check the screen, the toasts and
 * the "PochaContador" preferences the activity writes. Helpers launch the activity, dismiss the
 * help dialog and walk dialog view trees by exact text. Each test starts from a fresh launch, and
 * a second launch reads back what the first one saved.
 */
package com.lormetor.pochacontador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class mainActivityTest {

    /**
     * Each array maps row index 0 to 2 to that row's view id, so campo(ids, fila) reaches any
     * column of the first three rows.
     */
    private static final int[] NOMBRES = {R.id.nombre_0, R.id.nombre_1, R.id.nombre_2};
    private static final int[] PEDIDAS = {R.id.pedidas_0, R.id.pedidas_1, R.id.pedidas_2};
    private static final int[] HECHAS = {R.id.hechas_0, R.id.hechas_1, R.id.hechas_2};
    private static final int[] PUNTOS = {R.id.puntos_0, R.id.puntos_1, R.id.puntos_2};

    /**
     * Reassigned on every launch, so after a second lanzar() the helpers read the new activity,
     * not the old one.
     */
    private mainActivity activity;

    /** Launches the app as the launcher does and closes the help dialog if it shows. */
    private void lanzar() {
        // The help dialog opens only on some launches, so the dialog count before and after setup
        // decides whether there is one to close.
        int antes = ShadowDialog.getShownDialogs().size();
        activity = Robolectric.setupActivity(mainActivity.class);
        if (ShadowDialog.getShownDialogs().size() > antes) {
            cerrarInfo();
        }
    }

    /** Clicks the cancel image beside the help dialog's title. */
    private void cerrarInfo() {
        ((ViewGroup) buscar("Información").getParent()).getChildAt(0).performClick();
    }

    private TextView campo(int[] ids, int fila) {
        return activity.findViewById(ids[fila]);
    }

    private String texto(int[] ids, int fila) {
        return campo(ids, fila).getText().toString();
    }

    /**
     * Rows are stored under keys made of the field name plus the row index, such as "nombre0" or
     * "puntos1".
     */
    private SharedPreferences guardado() {
        return activity.getSharedPreferences("PochaContador", Context.MODE_PRIVATE);
    }

    /** The view showing the given text in the latest dialog. */
    private TextView buscar(String texto) {
        return buscar(ShadowDialog.getLatestDialog().getWindow().getDecorView(), texto);
    }

    /**
     * Depth-first search returning the first TextView whose text equals texto exactly, or null. A
     * CheckBox is a TextView, so it is found by its label. A null result makes the caller's
     * getParent() throw, which fails the test.
     */
    private static TextView buscar(View view, String texto) {
        if (view instanceof TextView && texto.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView encontrado = buscar(((ViewGroup) view).getChildAt(i), texto);
                if (encontrado != null) return encontrado;
            }
        }
        return null;
    }

    /** Opens the confirm dialog of a button and clicks its ok (true) or cancel (false) image. */
    private void confirmar(int boton, String titulo, boolean ok) {
        activity.findViewById(boton).performClick();
        // The title's sibling at index 2 holds the button images; with the indexes below, the
        // cancel image is at 0 and the ok image at 2.
        ViewGroup botones = (ViewGroup) ((ViewGroup) buscar(titulo).getParent()).getChildAt(2);
        botones.getChildAt(ok ? 2 : 0).performClick();
        // Either choice must close the dialog; a dialog left open would hide later steps behind
        // it.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private void jugador(int fila, String nombre, String pedidas) {
        campo(NOMBRES, fila).setText(nombre);
        campo(PEDIDAS, fila).setText(pedidas);
    }

    @Test
    public void startShowsTheScreenAndTheHelpDialogThatCancelCloses() {
        activity = Robolectric.setupActivity(mainActivity.class);
        // Row 9 is on screen with its name field shown but its points hidden until a name is
        // typed.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nombre_9).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.puntos_9).getVisibility());
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        cerrarInfo();
        assertFalse(info.isShowing());
    }

    @Test
    public void noMostrarOtraVezHidesTheHelpOnTheNextLaunch() {
        activity = Robolectric.setupActivity(mainActivity.class);
        ((CheckBox) buscar("No mostrar otra vez")).performClick();
        assertTrue(guardado().getBoolean("checked", false));
        Robolectric.setupActivity(mainActivity.class);
        // The count is still 1 from the first launch, so the second launch opened no dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void namingARowShowsItsFieldsAndClearingHidesThem() {
        lanzar();
        campo(NOMBRES, 0).setText("Alejandro1");
        // Names are cut to eight characters: "Alejandro1" keeps "Alejandr".
        assertEquals("Alejandr", texto(NOMBRES, 0));
        for (int[] ids : new int[][]{PEDIDAS, HECHAS, PUNTOS}) {
            assertEquals(View.VISIBLE, campo(ids, 0).getVisibility());
            assertEquals("0", texto(ids, 0));
        }
        assertEquals("Alejandr", guardado().getString("nombre0", null));
        assertEquals("0", guardado().getString("puntos0", null));
        // Clearing the name hides the row again and saves the empty name rather than removing the
        // key.
        campo(NOMBRES, 0).setText("");
        assertEquals(View.INVISIBLE, campo(PEDIDAS, 0).getVisibility());
        assertEquals(View.INVISIBLE, campo(PUNTOS, 0).getVisibility());
        assertEquals("", guardado().getString("nombre0", null));
    }

    @Test
    public void aBidIsCopiedIntoTricksMadeWhichCanThenBeChanged() {
        lanzar();
        jugador(0, "Ana", "123");
        // Bids keep two digits, "123" becoming "12", and the tricks-made field copies the bid
        // until it is edited.
        assertEquals("12", texto(PEDIDAS, 0));
        assertEquals("12", texto(HECHAS, 0));
        assertEquals("12", guardado().getString("hechas0", null));
        campo(HECHAS, 0).setText("10");
        assertEquals("12", texto(PEDIDAS, 0));
        assertEquals("10", texto(HECHAS, 0));
    }

    @Test
    public void theMultiplierIsStoredAndAClearedFieldKeepsTheLastOne() {
        lanzar();
        TextView multiplicador = activity.findViewById(R.id.multiplicador);
        // 5 is the starting multiplier on a fresh launch.
        assertEquals("5", multiplicador.getText().toString());
        multiplicador.setText("3");
        assertEquals("3", guardado().getString("multiplicador0", null));
        multiplicador.setText("");
        assertEquals("3", guardado().getString("multiplicador0", null));
        // An empty field shows the last stored value as its hint and leaves "multiplicador0" at 3.
        assertEquals("3", multiplicador.getHint().toString());
        jugador(0, "Ana", "2");
        confirmar(R.id.siguiente, "SIGUIENTE", true);
        // The round still scores with 3, so the cleared field did not reset the multiplier.
        assertEquals("11", texto(PUNTOS, 0));
    }

    @Test
    public void nextRoundScoresMetAndMissedBids() {
        lanzar();
        ((TextView) activity.findViewById(R.id.multiplicador)).setText("3");
        jugador(0, "Ana", "2");
        jugador(1, "Bea", "3");
        campo(HECHAS, 1).setText("1");
        confirmar(R.id.siguiente, "SIGUIENTE", true);
        // With multiplier 3, these values match a met bid of 2 scoring 5 plus 3 times 2, which is
        // 11. A bid of 3 with 1 made scores minus 3 times the gap of 2, which is -6.
        assertEquals("11", texto(PUNTOS, 0));
        assertEquals("-6", texto(PUNTOS, 1));
        // After scoring, bids and tricks made return to "0" both on screen and in the preferences.
        assertEquals("0", texto(PEDIDAS, 1));
        assertEquals("0", texto(HECHAS, 1));
        assertEquals("-6", guardado().getString("puntos1", null));
        assertEquals("0", guardado().getString("hechas1", null));
    }

    @Test
    public void aRoundWithAnEmptyBidOrACancelledDialogChangesNoScore() {
        lanzar();
        jugador(0, "Ana", "2");
        jugador(1, "Bea", "1");
        // Cancelling must leave points and bids as they were.
        confirmar(R.id.siguiente, "SIGUIENTE", false);
        assertEquals("0", texto(PUNTOS, 0));
        assertEquals("2", texto(PEDIDAS, 0));
        // A named row with an empty bid blocks the round: ok shows a toast and no points change.
        campo(PEDIDAS, 1).setText("");
        confirmar(R.id.siguiente, "SIGUIENTE", true);
        Toast toast = ShadowToast.getLatestToast();
        // The toast uses its own TextView, so its text is read from the view instead of
        // ShadowToast.getTextOfLatestToast().
        assertEquals("CAMPOS\nINCOMPLETOS", ((TextView) toast.getView()).getText().toString());
        assertEquals("0", texto(PUNTOS, 0));
        assertEquals("2", texto(PEDIDAS, 0));
    }

    @Test
    public void restartZeroesNamedRowsAndAnUnnamedRowStaysHiddenAndEmpty() {
        lanzar();
        jugador(0, "Ana", "1");
        confirmar(R.id.siguiente, "SIGUIENTE", true);
        // An unnamed row gets no score after a round; its points stay empty and hidden.
        assertEquals("", texto(PUNTOS, 2));
        assertEquals(View.INVISIBLE, campo(PUNTOS, 2).getVisibility());
        campo(PEDIDAS, 0).setText("4");
        // Restart zeroes points, bids and tricks made of named rows, including the bid of 4 typed
        // after the round.
        confirmar(R.id.reiniciar, "REINICIAR", true);
        assertEquals("0", texto(PUNTOS, 0));
        assertEquals("0", texto(PEDIDAS, 0));
        assertEquals("0", texto(HECHAS, 0));
        assertEquals("0", guardado().getString("puntos0", null));
        assertEquals("", texto(PEDIDAS, 2));
        assertEquals(View.INVISIBLE, campo(PEDIDAS, 2).getVisibility());
    }

    @Test
    public void theGameComesBackOnTheNextLaunch() {
        lanzar();
        ((TextView) activity.findViewById(R.id.multiplicador)).setText("4");
        jugador(0, "Ana", "1");
        confirmar(R.id.siguiente, "SIGUIENTE", true);
        jugador(1, "Bea", "2");
        // A relaunch builds the activity again from the saved preferences, including a bid typed
        // after the last round.
        lanzar();
        assertEquals("Ana", texto(NOMBRES, 0));
        assertEquals("9", texto(PUNTOS, 0));
        assertEquals("2", texto(PEDIDAS, 1));
        assertEquals("2", texto(HECHAS, 1));
        assertEquals(View.VISIBLE, campo(PEDIDAS, 1).getVisibility());
        assertEquals(View.INVISIBLE, campo(PEDIDAS, 2).getVisibility());
        assertEquals("4", ((TextView) activity.findViewById(R.id.multiplicador)).getText().toString());
    }

    @Test
    public void backExitsOnlyOnASecondPressWithinTwoSeconds() {
        lanzar();
        activity.onBackPressed();
        assertEquals("Pulsa otra vez para salir", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // Idling past two seconds ends the window, so the next press counts as a first press again
        // and does not finish.
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
