/*
 * Stand-in for the DSO device, which is hardware; it is no part of the program.
 * It talks over one end of a pseudo-terminal pair made with socat. On 'd' it captures the
 * signal named on its command line (a text file of sample values from -128 to 127, one a
 * line); on each 'a' or 's' it sends the next block of the captured bytes, until all are sent.
 *
 * Start: java stubs/DeviceStandIn.java <its end of the pseudo-terminal pair> <signal file>
 */
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

public class DeviceStandIn {
	static final int BLOCK = 64; // bytes sent for one request

	public static void main(String[] args) throws IOException {
		try (RandomAccessFile port = new RandomAccessFile(args[0], "rw")) {
			byte[] captured = new byte[0];
			int sent = 0;
			int command;
			while ((command = port.read()) >= 0) {
				if (command == 'd') {
					List<String> lines = Files.readAllLines(Paths.get(args[1]));
					lines.removeIf(line -> line.trim().isEmpty());
					captured = new byte[lines.size()];
					for (int i = 0; i < captured.length; i++) {
						captured[i] = Byte.parseByte(lines.get(i).trim());
					}
					sent = 0;
					System.out.println("DeviceStandIn: captured " + captured.length + " samples");
				} else if ((command == 'a' || command == 's') && sent < captured.length) {
					int n = Math.min(BLOCK, captured.length - sent);
					port.write(captured, sent, n);
					sent += n;
					if (sent == captured.length) {
						System.out.println("DeviceStandIn: all samples sent");
					}
				}
			}
		}
	}
}
