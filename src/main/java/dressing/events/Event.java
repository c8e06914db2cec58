package dressing.events;

/**
 * A message on the program's event bus: a topic (a SceneEvent name) and its payload.
 */
public class Event {
	/**
	 * A plain string, so send and post reach the same handlers as SceneEvent topics.
	 */
	private final String topic;
	private final Object data;

	public Event(String topic, Object data) {
		this.topic = topic;
		this.data = data;
	}

	public String getTopic() {
		return topic;
	}

	public Object getData() {
		return data;
	}
}
