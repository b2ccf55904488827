/**
 * Keeps the running average of the most recent frame times.
 */
public class MyTimer {
	// number of frame times averaged
	final int SIZE = 16;

	double times[] = new double[SIZE];
	int pos = 0;
	int count = 0;
	double sum = 0;

	/**
	 * @param frameTime time of the last frame
	 * @return average of the last SIZE frame times
	 */
	public double updateAverage(double frameTime) {
		sum -= times[pos];
		times[pos] = frameTime;
		sum += frameTime;
		pos = (pos + 1) % SIZE;
		if (count < SIZE)
			count++;
		return sum / count;
	}
}
