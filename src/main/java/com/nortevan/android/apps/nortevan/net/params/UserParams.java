package com.nortevan.android.apps.nortevan.net.params;

import android.net.Uri;

import com.google.common.collect.Lists;
import com.nortevan.android.commons.utils.Joiners;

import java.util.List;

@Deprecated
public class UserParams {
    public String firstName;
    public String lastName;
    public String email;
    public String birthday;
    public String locale;
    public Integer gender;
    public Integer loginProvider;
    public String password;

    /**
     * True when every field except locale is null, so an instance with only locale set counts as
     * empty.
     */
    public boolean isEmpty() {
        return firstName == null &&
                lastName == null &&
                email == null &&
                password == null &&
                birthday == null &&
                gender == null &&
                loginProvider == null;
    }

    /**
     * Joins "key=value" pairs for non-null fields with '&', each value encoded as a query needs. For
     * example, firstName "Ana Maria" and gender 2 give "firstName=Ana%20Maria&gender=2", and an email
     * "ana+ofertas@example.com" gives "email=ana%2Bofertas%40example.com". password and locale never
     * appear in the result.
     */
    public String getQueryString() {

        if (isEmpty()) {
            return "";
        }

        List<String> params = Lists.newArrayList();

        if (firstName != null) {
            params.add("firstName=" + Uri.encode(firstName));
        }
        if (lastName != null) {
            params.add("lastName=" + Uri.encode(lastName));
        }
        if (email != null) {
            params.add("email=" + Uri.encode(email));
        }
        if (birthday != null) {
            params.add("birthday=" + Uri.encode(birthday));
        }
        if (gender != null) {
            params.add("gender=" + gender);
        }
        if (loginProvider != null) {
            // The key is login_provider, not camelCase like the others.
            params.add("login_provider=" + loginProvider);
        }

        return Joiners.BY_AMPERSAND.join(params);
    }
}
