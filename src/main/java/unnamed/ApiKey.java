/*
 * Identifies an API together with its options so that keys can be compared and used in hash-based
 * maps. Two keys are equal when their api and options are both equal.
 */
package unnamed;

import java.util.Arrays;

public final class ApiKey<O extends GoogleApi.ApiOptionsSpec> {

    public final GoogleApi<O> api;
    private final O options;
    private final int hash;
    private final boolean disabled = false;

    public ApiKey(GoogleApi<O> api, O options) {
        this.api = api;
        this.options = options;
        // Both fields are hashed once here, and these are the same two fields that equals
        // compares, so equal keys hash alike.
        this.hash = Arrays.hashCode(new Object[]{api, options}); //initializing hashCode upfront
    }

    @Override
    public final boolean equals(Object object) {
        if (object == this) {
            return true;
        } else if (!(object instanceof ApiKey)) {
            return false;
        } else {
            ApiKey master = (ApiKey) object;
            return !disabled && !master.disabled && Objects.equal(this.api, master.api) && Objects.equal(this.options, master.options);
        }
    }

    @Override
    public final int hashCode() {
        return this.hash;
    }
}
