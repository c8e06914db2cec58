package dressing.events;

/**
 * Receives the events of the topics it subscribed to on the EventDriver bus.
 */
public interface EventHandler {
	void handle(Event event);

	default void subscribe(String... topics) {
		EventDriver.getDriver().subscribe(this, topics);
	}

	/**
	 * Leaves every topic this handler had subscribed to.
	 */
	default void unsubscribe() {
		EventDriver.getDriver().unsubscribe(this);
	}
}
