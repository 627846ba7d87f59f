/*
 * Gates entry to MainActivity behind a password kept through PreferenceHelper: the typed text is
 * compared with the stored value, and a match starts MainActivity and finishes this screen. A
 * "forget" link opens a dialog that asks for the stored answer and a new password. If the answer
 * matches, the dialog saves the new password, marks a password as set, and continues to
 * MainActivity the same way. Each check reads the stored values at click time, so a value changed
 * elsewhere is seen on the next tap.
 */
package com.dormeren.xdplayer;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.dormeren.xdplayer.preference.PreferenceHelper;

public class PasswordActivity extends AppCompatActivity {

    /**
     * Views are looked up once in onCreate; setPass is a field so the dialog's own button listener
     * can cancel it.
     */
    EditText password_c;
    ImageView oky_c;
    TextView pass_forget;
    Dialog setPass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);

        password_c = findViewById(R.id.password_c);
        oky_c = findViewById(R.id.oky_c);
        pass_forget=findViewById(R.id.pass_forget);
        // One helper is created per onCreate and captured by the listener below, which reads the
        // stored password again on every tap.
        PreferenceHelper preferenceHelper=new PreferenceHelper(PasswordActivity.this);
        oky_c.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String password=password_c.getText().toString();
               // Empty input is rejected with its own toast before any comparison with the stored
               // password takes place.
               if(!password.equals("")){
                   // String.equals is exact and case-sensitive, so only an identical entry opens
                   // the app.
                   if(preferenceHelper.getPassword().equals(password)){
                       Intent intent=new Intent(PasswordActivity.this, MainActivity.class);
                        startActivity(intent);
                       // Finishing removes this screen from the back stack, so Back from
                       // MainActivity does not return to the prompt.
                       finish();
                   }else{
                       Toast.makeText(PasswordActivity.this, "Your Password is Wrong", Toast.LENGTH_SHORT).show();
                   }
               }else{
                   Toast.makeText(PasswordActivity.this, "Please Fill all the Password", Toast.LENGTH_SHORT).show();
               }



            }
        });
        pass_forget.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPassForget();
            }
        } );
    }

    /**
     * Builds a fresh dialog on each tap of the link and keeps it in setPass.
     */
    private void showPassForget() {
        PreferenceHelper preferenceHelper=new PreferenceHelper(PasswordActivity.this);
        setPass=new Dialog(this);
        setPass.setContentView(R.layout.forget_password);
        EditText  friend_name=setPass.findViewById(R.id.name_f);
        EditText password=setPass.findViewById(R.id.password_f);
        CardView set=setPass.findViewById(R.id.setPassF);
        // The transparent window background lets the layout's own shape show; MATCH_PARENT width
        // with WRAP_CONTENT height makes the dialog span the screen width at the height of its
        // content.
        setPass.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        Window window = setPass.getWindow();
        window.setGravity(Gravity.CENTER);
        // Back or a tap outside dismisses the dialog without touching the stored values.
        setPass.setCancelable(true);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setPass.show();

        set.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String pass=password.getText().toString();
                String name=friend_name.getText().toString();
                if(!pass.equals("")&&!name.equals("")){
                    // The new password is accepted only when the typed answer equals the stored
                    // answer exactly.
                    if(preferenceHelper.getAns().equals(name)){
                        preferenceHelper.putIsPassSet(true);
                        preferenceHelper.putPassword(pass);
                        // The answer just matched is written back, so the stored answer stays the
                        // same.
                        preferenceHelper.putAns(name);
                        // The dialog is closed before the activity finishes, so it is not still
                        // showing when the activity goes away.
                        setPass.cancel();
                        Toast.makeText(PasswordActivity.this, "Password Set Successfully", Toast.LENGTH_SHORT).show();
                        Intent intent=new Intent(PasswordActivity.this,MainActivity.class);
                        startActivity(intent);
                        finish();

                    }else{
                        Toast.makeText(PasswordActivity.this, "The Ans Is Wrong", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(PasswordActivity.this, "Please Fill All THe Details", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
