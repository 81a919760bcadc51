/*
 * Holds a value; the constructor rejects a null value with IllegalArgumentException.
 */
package unnamed;

public class NonNullWrapper<T> {

    public final T value;

    NonNullWrapper(T value) {
        if(value==null){
            throw new IllegalArgumentException("Wrapped Object can not be null.");
        }
        this.value=value;
    }
}
