/*
 * Edits the alarm settings: the phone number to text, the alarm code and the alarm model, all kept
 * in a private shared preferences file. onCreate fills the two text fields and checks the radio
 * button of the stored model. Radio clicks change modeloAlarma only in memory, and only Save
 * writes all three values back and closes the screen. MainActivity reads the same file name and
 * keys, so what is saved here is what it loads when it resumes.
 */
package com.example.alarmagsm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class Configuration extends AppCompatActivity {
    TextView phoneNumber, claveAlarmaNumber;
    SharedPreferences sharedpreferences;
    /**
     * Model code chosen with the radio buttons; it stays null until a stored model is loaded or a
     * button is clicked, and Save writes whatever it holds.
     */
    String modeloAlarma;
    RadioButton rbModeloAlarma;

    public static final String mypreference = "mypref";
    public static final String PhoneNumber = "phoneNumberKey";
    public static final String ClaveAlarmaNumber = "claveAlarmaKey";
    public static final String ModeloAlarma = "rbModeloAlarmaKey";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.configuration);
        phoneNumber = findViewById(R.id.phoneNumber);
        claveAlarmaNumber = findViewById(R.id.claveAlarmaNumber);

        // Each key is read only when present, so on first launch the fields keep their layout text
        // and this code checks no radio button.
        sharedpreferences = getSharedPreferences(mypreference, Context.MODE_PRIVATE);
        if (sharedpreferences.contains(PhoneNumber)) {
            phoneNumber.setText(sharedpreferences.getString(PhoneNumber, ""));
        }
        if (sharedpreferences.contains(ClaveAlarmaNumber)) {
            claveAlarmaNumber.setText(sharedpreferences.getString(ClaveAlarmaNumber, ""));
        }
        if (sharedpreferences.contains(ModeloAlarma)) {
            modeloAlarma = sharedpreferences.getString(ModeloAlarma, "");
            // Maps the stored model string back to its radio button; the five codes match those
            // set in onRadioButtonClicked and the rows of MainActivity.datos.
            switch (modeloAlarma) {
                case "AZ009":
                    rbModeloAlarma = findViewById(R.id.rbAZ009);
                    break;
                case "AZ010":
                    rbModeloAlarma = findViewById(R.id.rbAZ010);
                    break;
                case "AZ013":
                    rbModeloAlarma = findViewById(R.id.rbAZ013);
                    break;
                case "AZ017":
                    rbModeloAlarma = findViewById(R.id.rbAZ017);
                    break;
                case "AZ023":
                    rbModeloAlarma = findViewById(R.id.rbAZ023);
                    break;

            }
            rbModeloAlarma.setChecked(true);
        }
    }
    public void Save(View view) {
        String n = phoneNumber.getText().toString();
        String c = claveAlarmaNumber.getText().toString();
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString(PhoneNumber, n);
        editor.putString(ClaveAlarmaNumber, c);
        editor.putString(ModeloAlarma, modeloAlarma);
        // commit writes synchronously before finish, so the values are stored by the time
        // MainActivity's onResume reloads them.
        editor.commit();
        ShowTostada("Datos actualizados");
        finish();
    }

    /**
     * Blanks only the two text fields; the stored preferences and the chosen model change only if
     * Save is pressed afterwards.
     */
    public void Clear(View view) {
        phoneNumber = findViewById(R.id.phoneNumber);
        claveAlarmaNumber = findViewById(R.id.claveAlarmaNumber);
        phoneNumber.setText("");
        claveAlarmaNumber.setText("");
    }
    void ShowTostada(String s) {
        Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs on each radio button click and changes the model only when the clicked button ends up
     * checked; for example, clicking rbAZ017 sets modeloAlarma to AZ017.
     */
    public void onRadioButtonClicked(View view) {
        // Is the button now checked?
        boolean isChecked = ((RadioButton) view).isChecked();
        // Check which radio button was clicked
        switch(view.getId()) {
            case R.id.rbAZ009:
                if (isChecked)
                    modeloAlarma = "AZ009";
                break;
            case R.id.rbAZ010:
                if (isChecked)
                    modeloAlarma = "AZ010";
                break;
            case R.id.rbAZ013:
                if (isChecked)
                    modeloAlarma = "AZ013";
                break;
            case R.id.rbAZ017:
                if (isChecked)
                    modeloAlarma = "AZ017";
                break;
            case R.id.rbAZ023:
                if (isChecked)
                    modeloAlarma = "AZ023";
                break;
        }
    }
}
