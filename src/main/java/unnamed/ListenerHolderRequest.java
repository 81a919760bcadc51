/*
 * Plain holder that pairs an ApiKey with the ResultHolder for a Boolean result.
 */
package unnamed;

final class ListenerHolderRequest {

    ApiKey<?> apiKey;
    ResultHolder<Boolean> resultListener;
}
