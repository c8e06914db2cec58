/*
 * One shared instance maps each topic to its list of handlers. subscribe and unsubscribe change
 * the map under the instance lock. deliverEvent copies the topic's list under that lock, then
 * calls the handlers outside it on the caller's thread. The e4 send and post both deliver this
 * way; the OSGi handler overloads register nothing and return false.
 */
package dressing.events;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.e4.core.services.events.IEventBroker;

import melrorio.scenes.SceneEvent;

/**
 * The program's one event bus: synchronous, each topic delivered to its handlers in subscription
 * order. It is also the e4 event broker, so injected code shares the same bus.
 */
public class EventDriver implements IEventBroker {
	private static final EventDriver driver = new EventDriver();

	private final Map<String, List<EventHandler>> handlers = new HashMap<>();

	public static EventDriver getDriver() {
		return driver;
	}

	public synchronized void subscribe(EventHandler handler, String... topics) {
		for (String topic : topics) {
			List<EventHandler> list = handlers.computeIfAbsent(topic, t -> new ArrayList<>());
			// A handler subscribed twice to the same topic is still called once per event.
			if (!list.contains(handler))
				list.add(handler);
		}
	}

	public synchronized void unsubscribe(EventHandler handler) {
		// This removes the handler from every topic; lists left empty stay in the map.
		handlers.values().forEach(list -> list.remove(handler));
	}

	public void deliverEvent(Event event) {
		List<EventHandler> list;
		synchronized (this) {
			// Because of the copy, a handler that subscribes or unsubscribes during delivery
			// changes only later events, not this one. A topic with no subscribers delivers to
			// nobody.
			list = new ArrayList<>(handlers.getOrDefault(event.getTopic(), List.of()));
		}
		for (EventHandler handler : list)
			handler.handle(event);
	}

	public void deliverEvent(SceneEvent event, Object data) {
		deliverEvent(new Event(event.name(), data));
	}

	@Override
	public boolean send(String topic, Object data) {
		deliverEvent(new Event(topic, data));
		return true;
	}

	@Override
	public boolean post(String topic, Object data) {
		// post is synchronous here too: the handlers have run by the time it returns.
		return send(topic, data);
	}

	@Override
	public boolean subscribe(String topic, org.osgi.service.event.EventHandler eventHandler) {
		return false;
	}

	@Override
	public boolean subscribe(String topic, String filter, org.osgi.service.event.EventHandler eventHandler, boolean headless) {
		return false;
	}

	@Override
	public boolean unsubscribe(org.osgi.service.event.EventHandler eventHandler) {
		return false;
	}
}
