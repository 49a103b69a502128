// Stand-in for Google sign-in (a sign-in service, not served here): the account that signed in.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount
{
    private final String email;

    GoogleSignInAccount(String email)
    {
        this.email = email;
    }

    public String getEmail()
    {
        return email;
    }
}
