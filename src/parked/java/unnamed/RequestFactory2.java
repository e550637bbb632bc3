/*
 * Builds a SessionConfig from five providers. Each get() call asks the two Environment2 providers,
 * the PrefsStore provider and the NetworkClient provider for values, and passes the String
 * provider itself through unresolved. Every call then constructs a new SessionConfig from the
 * result. create() is a static shortcut for the constructor, and newInstance() builds a
 * SessionConfig directly from values that are already at hand.
 */
package unnamed;

public final class RequestFactory2 implements BindingFactory<SessionConfig> {
  public final Provider<Environment2> firstProvider;
  public final Provider<Environment2> secondProvider;
  public final Provider<PrefsStore> thirdProvider;
  public final Provider<NetworkClient> fourthProvider;
  public final Provider<String> nameProvider;

  public RequestFactory2(
      Provider<Environment2> firstProvider,
      Provider<Environment2> secondProvider,
      Provider<PrefsStore> prefsStoreProvider,
      Provider<NetworkClient> fourthProvider,
      Provider<String> nameProvider) {
    this.firstProvider = firstProvider;
    this.secondProvider = secondProvider;
    // The constructor's prefsStoreProvider argument is stored under this name.
    this.thirdProvider = prefsStoreProvider;
    this.fourthProvider = fourthProvider;
    this.nameProvider = nameProvider;
  }

  public static RequestFactory2 create(
      Provider<Environment2> firstProvider,
      Provider<Environment2> secondProvider,
      Provider<PrefsStore> prefsStoreProvider,
      Provider<NetworkClient> fourthProvider,
      Provider<String> nameProvider) {
    return new RequestFactory2(
        firstProvider, secondProvider, prefsStoreProvider, fourthProvider, nameProvider);
  }

  /**
   * prefsStore and networkClient arrive as Object and are cast here, so a value of another type
   * throws ClassCastException at this point rather than inside SessionConfig.
   */
  public static SessionConfig newInstance(
      Environment2 environment2,
      Environment2 environment2Object,
      Object prefsStore,
      Object networkClient,
      Provider<String> name) {
    return new SessionConfig(
        environment2,
        environment2Object,
        (PrefsStore) prefsStore,
        (NetworkClient) networkClient,
        name);
  }

  @Override
  public SessionConfig get() {
    // Only four providers are read here. nameProvider is handed over as a provider, so this call
    // never reads the name.
    return newInstance(
        firstProvider.get(),
        secondProvider.get(),
        thirdProvider.get(),
        fourthProvider.get(),
        nameProvider);
  }
}
