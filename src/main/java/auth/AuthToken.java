/*
 * Wraps a token string as a value object. Two AuthTokens are equal, and hash alike, when their
 * strings are equal, and two null tokens count as equal. toString shows the token field.
 */
package auth;

import com.google.android.gms.common.internal.Objects;

public class AuthToken {
    private String token;

    public AuthToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return this.token;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof AuthToken)) {
            return false;
        } else {
            AuthToken otherToken = (AuthToken)other;
            return Objects.equal(this.token, otherToken.token);
        }
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.token);
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this).add("token", this.token).toString();
    }
}
