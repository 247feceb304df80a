package unnamed;

/**
 * A ring buffer of 101 slots holding at most 100 items. One slot always stays empty so that head
 * == tail means empty, not full.
 */
public class EventQueue {
	private int head = 0;

	private int tail = 0;

	private Object[] items = null;

	private int capacity;

	public EventQueue() {
		capacity = 101;
		items = new Object[capacity];
	}

	/**
	 * Returns the size of the queue.
	 *
	 * @return the total number of elements in the queue.
	 */
	public synchronized int size() {
		// Adding capacity keeps the value non-negative after wraparound, e.g. head 99 and tail 3
		// give (101 - 99 + 3) % 101 = 5.
		return (capacity - head + tail) % capacity;
	}

	/**
	 * Checks if the queue is empty.
	 *
	 * @return true if the queue is empty.
	 */
	public synchronized boolean isEmpty() {
		return head == tail;
	}

	/**
	 * Checks if the queue is full.
	 *
	 * @return true if the queue is full.
	 */
	public synchronized boolean isFull() {
		return size() == capacity - 1;
	}

	/**
	 * Pushes an element onto the tail of the queue.
	 *
	 * @param item the element to add.
	 */
	public synchronized void push(Object item) {
		if (isFull()) { throw new QueueFullException(); }

		items[tail] = item;
		tail = (tail + 1) % capacity;
	}

	/**
	 * Removes an element from the head of the queue.
	 *
	 * @return the removed element.
	 */
	public synchronized Object pop() {
		if (isEmpty()) { throw new QueueEmptyException(); }

		Object item = items[head];
		// Nulling the slot releases the reference held by the queue.
		items[head] = null;
		head = (head + 1) % capacity;

		return item;
	}

	public synchronized void clear() {
		if (isEmpty()) { return; }

		// Resetting the indices alone empties the queue; the loop then drops all held references.
		head = 0;
		tail = 0;

		for (int i = 0; i < capacity; ++i) {
			items[i] = null;
		}
	}
}
