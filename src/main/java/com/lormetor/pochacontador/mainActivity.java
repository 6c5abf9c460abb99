/*
 * Keeps a score sheet for up to ten players, holding each player's name, score, tricks bid and
 * tricks made in views from the layout. Every value is also kept in a private SharedPreferences
 * file named "PochaContador", so the sheet survives restarts. Text watchers save each edit as soon
 * as it happens, and they show a row's number fields only while that row has a name. The two
 * header buttons open one confirmation dialog, which then runs either Reiniciar, to zero the
 * scores, or Siguiente, to score the round with the multiplier field. An info dialog opens at
 * start unless the user has turned it off, and Back must be pressed twice within two seconds to
 * leave.
 */
package com.lormetor.pochacontador;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;

import com.google.android.material.shape.CornerFamily;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.ShapeAppearanceModel;

public class mainActivity extends AppCompatActivity {

    /**
     * The four arrays are parallel and indexed by row, 0 to 9. The same index is the numeric
     * suffix of the layout IDs and of the preference keys, so puntos[3] is stored under "puntos3".
     */
    private final TextView[] puntos = new TextView[10];
    private final EditText[] nombres = new EditText[10];
    private final EditText[] pedidas = new EditText[10];
    private final EditText[] hechas = new EditText[10];
    /**
     * Text form of the multiplier. The parsed value lives in the multiplicador field, which
     * Siguiente reads.
     */
    private EditText multiplicadorTexto;
    private ImageButton btSiguiente, btReiniciar;
    /**
     * Holds whichever dialog was created last. Both dialogs' buttons close themselves by calling
     * dismiss on this field, so each new dialog must be stored here before it is shown.
     */
    private AlertDialog alerta = null;
    /**
     * Filled once by TamañoPantalla in onCreate. Every dialog and image size in this class is a
     * fraction of its widthPixels.
     */
    private DisplayMetrics sizescreen;
    private CheckBox checkBox;
    /**
     * Updated only while the multiplier field is non-empty, so it keeps the last valid value when
     * the field is cleared.
     */
    private int multiplicador;
    /**
     * Set true by the first Back press and cleared again two seconds later by a posted callback.
     */
    private boolean doubleBackToExitPressedOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Must run before AlertaInfo, because that dialog sizes its images from sizescreen, which
        // is null until TamañoPantalla fills it.
        TamañoPantalla();
        AlertaInfo();

        // Binds row i of each array to the views with suffix _i. The loop below relies on all 40
        // entries being set.
        puntos[0] = findViewById(R.id.puntos_0);
        puntos[1] = findViewById(R.id.puntos_1);
        puntos[2] = findViewById(R.id.puntos_2);
        puntos[3] = findViewById(R.id.puntos_3);
        puntos[4] = findViewById(R.id.puntos_4);
        puntos[5] = findViewById(R.id.puntos_5);
        puntos[6] = findViewById(R.id.puntos_6);
        puntos[7] = findViewById(R.id.puntos_7);
        puntos[8] = findViewById(R.id.puntos_8);
        puntos[9] = findViewById(R.id.puntos_9);
        nombres[0] = findViewById(R.id.nombre_0);
        nombres[1] = findViewById(R.id.nombre_1);
        nombres[2] = findViewById(R.id.nombre_2);
        nombres[3] = findViewById(R.id.nombre_3);
        nombres[4] = findViewById(R.id.nombre_4);
        nombres[5] = findViewById(R.id.nombre_5);
        nombres[6] = findViewById(R.id.nombre_6);
        nombres[7] = findViewById(R.id.nombre_7);
        nombres[8] = findViewById(R.id.nombre_8);
        nombres[9] = findViewById(R.id.nombre_9);
        pedidas[0] = findViewById(R.id.pedidas_0);
        pedidas[1] = findViewById(R.id.pedidas_1);
        pedidas[2] = findViewById(R.id.pedidas_2);
        pedidas[3] = findViewById(R.id.pedidas_3);
        pedidas[4] = findViewById(R.id.pedidas_4);
        pedidas[5] = findViewById(R.id.pedidas_5);
        pedidas[6] = findViewById(R.id.pedidas_6);
        pedidas[7] = findViewById(R.id.pedidas_7);
        pedidas[8] = findViewById(R.id.pedidas_8);
        pedidas[9] = findViewById(R.id.pedidas_9);
        hechas[0] = findViewById(R.id.hechas_0);
        hechas[1] = findViewById(R.id.hechas_1);
        hechas[2] = findViewById(R.id.hechas_2);
        hechas[3] = findViewById(R.id.hechas_3);
        hechas[4] = findViewById(R.id.hechas_4);
        hechas[5] = findViewById(R.id.hechas_5);
        hechas[6] = findViewById(R.id.hechas_6);
        hechas[7] = findViewById(R.id.hechas_7);
        hechas[8] = findViewById(R.id.hechas_8);
        hechas[9] = findViewById(R.id.hechas_9);

        // For each row, the saved text is restored before the watchers are added, so loading
        // values does not write them straight back to preferences.
        for (int i = 0; i < 10; i++) {
            puntos[i].setText(LeerDatos("puntos", i, ""));
            nombres[i].setText(LeerDatos("nombre", i, ""));
            pedidas[i].setText(LeerDatos("pedidas", i, ""));
            hechas[i].setText(LeerDatos("hechas", i, ""));
            // A row with a name uses 36sp text. A row with no name drops to 20sp and hides its
            // three number fields, the same rule the name watcher applies later.
            nombres[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
            if (nombres[i].getText().length() == 0) {
                nombres[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                puntos[i].setVisibility(View.INVISIBLE);
                pedidas[i].setVisibility(View.INVISIBLE);
                hechas[i].setVisibility(View.INVISIBLE);
            }
            // Names are capped at 8 characters, and bid and made at 2, so those numbers have at
            // most two digits.
            nombres[i].setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
            pedidas[i].setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
            hechas[i].setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
            // The anonymous watchers capture this effectively-final copy of the loop index to know
            // which row they belong to.
            final int finalI = i;
            nombres[i].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }
                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }
                @Override
                public void afterTextChanged(Editable editable) {
                    // Only the trimmed name is saved, while the field itself keeps exactly what
                    // was typed.
                    GuardarDatos("nombre", finalI, nombres[finalI].getText().toString().trim());
                    // When a row gets a name, any blank number field is filled with "0" so that
                    // Siguiente can parse it. Setting pedidas here fires its watcher, which copies
                    // the "0" into hechas as well.
                    if (puntos[finalI].getText().length() == 0) puntos[finalI].setText("0");
                    if (pedidas[finalI].getText().length() == 0) pedidas[finalI].setText("0");
                    if (hechas[finalI].getText().length() == 0) hechas[finalI].setText("0");
                    // Every name edit writes all four values of the row, including the zeros just
                    // filled in.
                    GuardarDatos("puntos", finalI, puntos[finalI].getText().toString());
                    GuardarDatos("pedidas", finalI, pedidas[finalI].getText().toString());
                    GuardarDatos("hechas", finalI, hechas[finalI].getText().toString());
                    // Clearing the name hides the row but leaves its saved numbers in place, so
                    // they reappear when a name is typed again.
                    if (nombres[finalI].getText().length() == 0) {
                        nombres[finalI].setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                        puntos[finalI].setVisibility(View.INVISIBLE);
                        pedidas[finalI].setVisibility(View.INVISIBLE);
                        hechas[finalI].setVisibility(View.INVISIBLE);
                    } else {
                        nombres[finalI].setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
                        puntos[finalI].setVisibility(View.VISIBLE);
                        pedidas[finalI].setVisibility(View.VISIBLE);
                        hechas[finalI].setVisibility(View.VISIBLE);
                    }
                }
            });
            pedidas[i].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }
                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }
                @Override
                public void afterTextChanged(Editable editable) {
                    // Only named rows react. The bid is copied into made, so a player who makes
                    // exactly what they bid needs only one entry. For example, typing 3 sets
                    // hechas to "3". hechas has no watcher of its own, so this copy cannot loop.
                    if (nombres[finalI].getText().length() > 0) {
                        hechas[finalI].setText(pedidas[finalI].getText());
                        GuardarDatos("pedidas", finalI, pedidas[finalI].getText().toString());
                        GuardarDatos("hechas", finalI, hechas[finalI].getText().toString());
                    }
                }
            });
        }
        btReiniciar = findViewById(R.id.reiniciar);
        // Both buttons share one confirmation dialog. The flag chooses the title and which action
        // the OK button runs.
        btReiniciar.setOnClickListener(v -> AlertaVentana(true));
        btSiguiente = findViewById(R.id.siguiente);
        btSiguiente.setOnClickListener(v -> AlertaVentana(false));
        multiplicadorTexto = findViewById(R.id.multiplicador);
        // The multiplier is saved under key "multiplicador0" and defaults to "5" when nothing has
        // been saved yet.
        multiplicadorTexto.setText(LeerDatos("multiplicador", 0, "5"));
        // The hint shows the current value, so after the field is cleared the last multiplier
        // still shows faintly.
        multiplicadorTexto.setHint(multiplicadorTexto.getText().toString());
        multiplicadorTexto.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
        multiplicadorTexto.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void afterTextChanged(Editable editable) {
                // An empty field is skipped entirely. The saved text, the hint and multiplicador
                // all keep their previous value.
                if (multiplicadorTexto.getText().length() > 0) {
                    GuardarDatos("multiplicador", 0, multiplicadorTexto.getText().toString());
                    multiplicadorTexto.setHint(multiplicadorTexto.getText().toString());
                    multiplicador = Integer.parseInt(multiplicadorTexto.getText().toString());
                }
            }
        });
        // Initial value, parsed from the restored or default text, since the watcher only fires on
        // later edits.
        multiplicador = Integer.parseInt(multiplicadorTexto.getText().toString());
    }

    /**
     * Named rows get "0" in all three number fields, and unnamed rows are blanked, then everything
     * is saved. For a named row, setting pedidas fires its watcher, which copies "0" into hechas
     * and saves both before hechas is set again.
     */
    private void Reiniciar() {
        for (int i = 0; i < 10; i++) {
            if (nombres[i].getText().length() > 0) {
                puntos[i].setText("0");
                pedidas[i].setText("0");
                hechas[i].setText("0");
            } else {
                puntos[i].setText("");
                pedidas[i].setText("");
                hechas[i].setText("");
            }
            GuardarDatos("puntos", i, puntos[i].getText().toString());
            GuardarDatos("pedidas", i, pedidas[i].getText().toString());
            GuardarDatos("hechas", i, hechas[i].getText().toString());
        }
    }

    private void Siguiente() {
        // The first pass only validates the rows. If any named row has an empty bid or made field,
        // a warning toast is shown and the method returns before any row is changed, so a round is
        // never applied halfway.
        for (int i = 0; i < 10; i++) {
            if (nombres[i].getText().length() > 0) {
                if (pedidas[i].getText().length() < 1 || hechas[i].getText().length() < 1) {
                    ToastPersonalizado();
                    return;
                }
            }
        }
        // The second pass scores each named row and clears its bid and made fields for the next
        // round.
        for (int i = 0; i < 10; i++) {
            if (nombres[i].getText().length() > 0) {
                int pedidos = Integer.parseInt(pedidas[i].getText().toString());
                int hecho = Integer.parseInt(hechas[i].getText().toString());
                // With multiplicador 5 and a score of 10, bidding 3 and making 3 gives falta 0, so
                // the score becomes 10 + 5 + 3·5 = 30. Bidding 3 and making 1 gives falta 2, so
                // the score becomes 10 − 2·5 = 0.
                int falta = Math.abs(pedidos - hecho);
                int nuevapunt = Integer.parseInt(puntos[i].getText().toString());
                // Fallo: resta la diferencia por el multiplicador; acierto: suma 5 más las pedidas por el multiplicador
                if (falta > 0) nuevapunt -= multiplicador * falta;
                else nuevapunt += 5 + pedidos * multiplicador;
                puntos[i].setText(String.valueOf(nuevapunt));
                // Setting pedidas to "0" fires its watcher, which copies "0" into hechas and saves
                // both. The next line then sets hechas explicitly anyway.
                pedidas[i].setText("0");
                hechas[i].setText("0");
            } else {
                // Unnamed rows stay blank, so hidden rows never hold stray numbers.
                puntos[i].setText("");
                pedidas[i].setText("");
                hechas[i].setText("");
            }
            GuardarDatos("puntos", i, puntos[i].getText().toString());
            GuardarDatos("pedidas", i, pedidas[i].getText().toString());
            GuardarDatos("hechas", i, hechas[i].getText().toString());
        }
    }

    /**
     * Builds a custom confirmation dialog: a large red title ("REINICIAR" or "SIGUIENTE"), a
     * vertical gap, then cancel and OK images side by side.
     */
    private void AlertaVentana(boolean reiniciar) {
        String mensaje;
        if (reiniciar) mensaje = "REINICIAR";
        else mensaje = "SIGUIENTE";
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView textView = new TextView(this);
        textView.setText(mensaje);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 50);
        textView.setTextColor(Color.RED);
        textView.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setGravity(Gravity.CENTER);
        textView.setTypeface(null, Typeface.BOLD);
        textView.setTextIsSelectable(false);
        textView.setFocusable(false);
        textView.setFocusableInTouchMode(false);
        textView.setEnabled(false);
        textView.setBackgroundColor(Color.TRANSPARENT);
        layout.addView(textView);
        // A 1-pixel-wide image is used purely as a spacer. It gives a vertical gap of a quarter of
        // the screen width.
        layout.addView(CrearImagen(R.drawable.espacio, 1, sizescreen.widthPixels / 4));
        LinearLayout layoutBotones = new LinearLayout(this);
        layoutBotones.setOrientation(LinearLayout.HORIZONTAL);
        layoutBotones.setGravity(Gravity.CENTER);
        // Both buttons are a fifth of the screen width square. On a 1080-pixel-wide screen that is
        // 216 px, with a 270 px spacer between them.
        int tamaño = sizescreen.widthPixels / 5;
        ImageView cancel = CrearImagen(R.drawable.cancel, tamaño, tamaño);
        // Dismisses through the alerta field, which holds this dialog once create() runs below.
        cancel.setOnClickListener(v -> alerta.dismiss());
        layoutBotones.addView(cancel);
        layoutBotones.addView(CrearImagen(R.drawable.espacio, sizescreen.widthPixels / 4, 1));
        ImageView ok = CrearImagen(R.drawable.ok, tamaño, tamaño);
        // The chosen action runs first and the dialog closes afterwards. If Siguiente finds
        // incomplete fields it only shows its toast, and the dialog still closes.
        ok.setOnClickListener(v -> {
            if (reiniciar) Reiniciar();
            else Siguiente();
            alerta.dismiss();
        });
        layoutBotones.addView(ok);
        layout.addView(layoutBotones);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(layout);
        // With the dialog not cancelable, Back and outside taps are ignored, so cancel and OK are
        // the only ways to close it.
        builder.setCancelable(false);
        alerta = builder.create();
        // A transparent window background leaves only the custom layout visible, with no default
        // dialog frame.
        alerta.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alerta.show();
    }

    /**
     * Shows a scrollable help dialog, unless the saved "checked" flag says the user chose not to
     * see it again.
     */
    private void AlertaInfo() {
        if (LeerChecked()) return;
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.setGravity(Gravity.TOP);

        LinearLayout layoutCancelar = new LinearLayout(this);
        layoutCancelar.setOrientation(LinearLayout.HORIZONTAL);
        layoutCancelar.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layoutCancelar.setBackgroundColor(Color.YELLOW);
        // Icons here are an eighth of the screen width, for example 135 px on a 1080-pixel-wide
        // screen.
        int tamaño = sizescreen.widthPixels / 8;
        // Its click closes whatever dialog alerta holds. Nothing else can close this dialog,
        // because it is not cancelable.
        ImageView cancel = CrearImagen(R.drawable.cancel, tamaño, tamaño);
        cancel.setPadding(10, 10, 10, 10);
        cancel.setOnClickListener(v -> alerta.dismiss());
        layoutCancelar.addView(cancel);
        TextView titulo = new TextView(this);
        titulo.setText("Información");
        titulo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
        titulo.setTextColor(Color.RED);
        titulo.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        titulo.setGravity(Gravity.CENTER);
        titulo.setTypeface(null, Typeface.BOLD);
        titulo.setTextIsSelectable(false);
        titulo.setFocusable(false);
        titulo.setFocusableInTouchMode(false);
        titulo.setEnabled(false);
        titulo.setBackgroundColor(Color.TRANSPARENT);
        layoutCancelar.addView(titulo);
        layout.addView(layoutCancelar);
        // The spacers are 1 px wide and a 25th of the screen width tall. The info image is full
        // width and half as tall.
        layout.addView(CrearImagen(R.drawable.espacio, 1, sizescreen.widthPixels / 25));
        layout.addView(CrearImagen(R.drawable.info, sizescreen.widthPixels, sizescreen.widthPixels / 2));
        layout.addView(CrearImagen(R.drawable.espacio, 1, sizescreen.widthPixels / 25));

        LinearLayout layoutInfo = new LinearLayout(this);
        layoutInfo.setOrientation(LinearLayout.VERTICAL);
        layoutInfo.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layoutInfo.setPadding(20, 0, 20, 50);

        // Each help row pairs a button's icon with a one-line description of what that button
        // does.
        LinearLayout layoutInfo1 = new LinearLayout(this);
        layoutInfo1.setOrientation(LinearLayout.HORIZONTAL);
        layoutInfo1.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageView reinicio = CrearImagen(R.drawable.bt_reiniciar, tamaño, tamaño);
        reinicio.setPadding(0, 10, 0, 10);
        layoutInfo1.addView(reinicio);
        TextView info1 = new TextView(this);
        info1.setText("Bt Reiniciar: pone los marcadores a 0");
        info1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        info1.setTextColor(Color.BLACK);
        info1.setPadding(30, 0, 0, 0);
        info1.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        info1.setTextIsSelectable(false);
        info1.setFocusable(false);
        info1.setFocusableInTouchMode(false);
        info1.setEnabled(false);
        info1.setBackgroundColor(Color.TRANSPARENT);
        layoutInfo1.addView(info1);
        layoutInfo.addView(layoutInfo1);
        layoutInfo.addView(CrearImagen(R.drawable.espacio, 1, sizescreen.widthPixels / 25));
        LinearLayout layoutInfo2 = new LinearLayout(this);
        layoutInfo2.setOrientation(LinearLayout.HORIZONTAL);
        layoutInfo2.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageView siguiente = CrearImagen(R.drawable.bt_sumar, tamaño, tamaño);
        siguiente.setPadding(0, 10, 0, 10);
        layoutInfo2.addView(siguiente);
        TextView info2 = new TextView(this);
        info2.setText("Bt Siguiente: actualiza los puntos");
        info2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        info2.setTextColor(Color.BLACK);
        info2.setPadding(30, 0, 0, 0);
        info2.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        info2.setTextIsSelectable(false);
        info2.setFocusable(false);
        info2.setFocusableInTouchMode(false);
        info2.setEnabled(false);
        info2.setBackgroundColor(Color.TRANSPARENT);
        layoutInfo2.addView(info2);
        layoutInfo.addView(layoutInfo2);
        layoutInfo.addView(CrearImagen(R.drawable.espacio, 1, sizescreen.widthPixels / 25));

        TextView info3 = new TextView(this);
        // Explains the same scoring rule that Siguiente applies.
        info3.setText("Campo blanco:\n" +
                "al pulsarlo se abre el teclado y podemos elegir el número por el que multiplicamos las bazas.\n" +
                "Cuando acertamos suma a la puntuación, 5 puntos, más las bazas pedidas por este índice multiplicador.\n" +
                "Cuando nos equivocamos, resta de la puntuación la diferencia entre pedidas y hechas," +
                " multiplicado por este índice multiplicador.");
        info3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        info3.setTextColor(Color.BLACK);
        info3.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        info3.setTextIsSelectable(false);
        info3.setFocusable(false);
        info3.setFocusableInTouchMode(false);
        info3.setEnabled(false);
        info3.setBackgroundColor(Color.WHITE);
        layoutInfo.addView(info3);
        layoutInfo.addView(CrearImagen(R.drawable.espacio, 1, sizescreen.widthPixels / 25));

        TextView info4 = new TextView(this);
        info4.setText("Campo azul:\nlleva la puntuación.");
        info4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        info4.setTextColor(Color.BLACK);
        info4.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        info4.setTextIsSelectable(false);
        info4.setFocusable(false);
        info4.setFocusableInTouchMode(false);
        info4.setEnabled(false);
        // Each colour sample is meant to match the background of the field it describes.
        info4.setBackgroundColor(Color.parseColor("#5DADE2"));
        layoutInfo.addView(info4);
        layoutInfo.addView(CrearImagen(R.drawable.espacio, 1, sizescreen.widthPixels / 25));

        TextView info5 = new TextView(this);
        info5.setText("Campo verde:\nal pulsarlo se abre teclado para poner el número de bazas pedidas," +
                " y pone el mismo número en el campo rojo hechas.");
        info5.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        info5.setTextColor(Color.BLACK);
        info5.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        info5.setTextIsSelectable(false);
        info5.setFocusable(false);
        info5.setFocusableInTouchMode(false);
        info5.setEnabled(false);
        info5.setBackgroundColor(Color.parseColor("#82E0AA"));
        layoutInfo.addView(info5);
        layoutInfo.addView(CrearImagen(R.drawable.espacio, 1, sizescreen.widthPixels / 25));

        TextView info6 = new TextView(this);
        info6.setText("Campo rojo:\nal pulsarlo se abre el teclado para modificar el número de bazas hechas.");
        info6.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        info6.setTextColor(Color.BLACK);
        info6.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        info6.setTextIsSelectable(false);
        info6.setFocusable(false);
        info6.setFocusableInTouchMode(false);
        info6.setEnabled(false);
        info6.setBackgroundColor(Color.parseColor("#EC7063"));
        layoutInfo.addView(info6);
        layoutInfo.addView(CrearImagen(R.drawable.espacio, 1, sizescreen.widthPixels / 25));
        TextView info7 = new TextView(this);
        info7.setText("Campo amarillo:\n" +
                "al pulsarlo se abre el teclado para poner el nombre del jugador, y habilita el resto de campos.");
        info7.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        info7.setTextColor(Color.BLACK);
        info7.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        info7.setTextIsSelectable(false);
        info7.setFocusable(false);
        info7.setFocusableInTouchMode(false);
        info7.setEnabled(false);
        info7.setBackgroundColor(Color.parseColor("#FFF59D"));
        layoutInfo.addView(info7);
        layoutInfo.addView(CrearImagen(R.drawable.espacio, 1, sizescreen.widthPixels / 10));
        // Saves the flag on every toggle, so unticking the box before closing leaves the dialog
        // enabled for the next start.
        checkBox = new CheckBox(this);
        checkBox.setChecked(false);
        checkBox.setPadding(0, 10, 0, 10);
        checkBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        checkBox.setText("No mostrar otra vez");
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> GuardarChecked(isChecked));
        layoutInfo.addView(checkBox);
        // Only the help body scrolls. The yellow title bar with the close icon stays fixed above
        // it.
        ScrollView scroll = new ScrollView(this);
        scroll.addView(layoutInfo);
        layout.addView(scroll);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(layout);
        builder.setCancelable(false);
        alerta = builder.create();
        alerta.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        alerta.show();
    }

    /**
     * Builds the key by appending the row number to the type, so tipo "hechas" with fila 2 reads
     * "hechas2". It returns predeterminado when the key is absent.
     */
    private String LeerDatos(String tipo, int fila, String predeterminado) {
        SharedPreferences sharedPref = getSharedPreferences("PochaContador", Context.MODE_PRIVATE);
        return sharedPref.getString(tipo + fila, predeterminado);
    }

    /**
     * Uses the same key scheme as LeerDatos. apply() updates the in-memory preferences at once and
     * writes to disk in the background.
     */
    private void GuardarDatos(String tipo, int fila, String guardar) {
        SharedPreferences sharedPref = getSharedPreferences("PochaContador", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(tipo + fila, guardar);
        editor.apply();
    }

    /**
     * Defaults to false, so the info dialog appears until the box is ticked.
     */
    private boolean LeerChecked() {
        SharedPreferences sharedPref = getSharedPreferences("PochaContador", Context.MODE_PRIVATE);
        return sharedPref.getBoolean("checked", false);
    }

    private void GuardarChecked(boolean checked) {
        SharedPreferences sharedPref = getSharedPreferences("PochaContador", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("checked", checked);
        editor.apply();
    }

    /**
     * Decodes the resource at its own size, then scales it to exactly ancho × alto pixels, so the
     * aspect ratio is not preserved. Each call decodes the resource again.
     */
    private Bitmap CrearBitmap(int imagen, int ancho, int alto) {
        Bitmap bitmapOriginal = BitmapFactory.decodeResource(getResources(), imagen);
        return Bitmap.createScaledBitmap(bitmapOriginal, ancho, alto, true);
    }

    /**
     * Wraps the scaled bitmap in a new ImageView. The spacers in both dialogs are made this way
     * too.
     */
    private ImageView CrearImagen(int imagen, int ancho, int alto) {
        ImageView imageView = new ImageView(this);
        imageView.setImageBitmap(CrearBitmap(imagen, ancho, alto));
        return imageView;
    }

    /**
     * Reads the display's size in pixels into sizescreen.
     */
    private void TamañoPantalla() {
        sizescreen = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(sizescreen);
    }

    /**
     * Shows the "CAMPOS INCOMPLETOS" warning as a toast with a custom view. The text has a grey
     * fill, rounded corners of 50 px radius and a 10 px red outline.
     */
    private void ToastPersonalizado() {
        TextView texto = new TextView(this);
        texto.setBackgroundColor(Color.GRAY);
        texto.setGravity(Gravity.CENTER);
        texto.setPadding(20, 20, 20, 20);
        texto.setText("CAMPOS\nINCOMPLETOS");
        texto.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
        texto.setTextColor(Color.RED);
        texto.setTypeface(null, Typeface.BOLD);
        Toast toast = new Toast(this);
        ShapeAppearanceModel shapeAppearanceModel = new ShapeAppearanceModel()
                .toBuilder()
                .setAllCorners(CornerFamily.ROUNDED, 50)
                .build();
        MaterialShapeDrawable materialShapeDrawable = new MaterialShapeDrawable(shapeAppearanceModel);
        materialShapeDrawable.setStroke(10, Color.RED);
        // Replacing the background with the shape drawable drops the grey colour set earlier, so
        // the fill comes only from MaterialShapeDrawable's own default.
        ViewCompat.setBackground(texto, materialShapeDrawable);
        toast.setView(texto);
        toast.show();
    }

    /**
     * The first Back press only arms the flag and shows a hint. A second press within two seconds
     * falls through to the default Back behaviour.
     */
    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }
        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Pulsa otra vez para salir", Toast.LENGTH_SHORT).show();
        // After 2000 ms the flag resets on the main thread, so a press three seconds later counts
        // as a first press again.
        new Handler(Looper.getMainLooper()).postDelayed(() -> doubleBackToExitPressedOnce = false, 2000);
    }
}
