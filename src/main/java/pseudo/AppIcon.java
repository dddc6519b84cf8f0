/*
 * Loads the application PNG once from the classpath when the class is first used and serves
 * smoothly scaled copies of it as Swing icons and window images.
 */
package pseudo;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

final class AppIcon
{
	private static final BufferedImage IMAGE = load();

	private AppIcon() { }

	/**
	 * A missing resource or an image ImageIO cannot decode both become IllegalStateException;
	 * since this runs in static initialization, the first use of the class fails.
	 */
	private static BufferedImage load()
	{
		try (InputStream input = AppIcon.class.getResourceAsStream("/pseudo/icons/pseudo.png"))
		{
			if (input == null)
				throw new IOException("Missing application icon");
			BufferedImage image = ImageIO.read(input);
			if (image == null)
				throw new IOException("Invalid application icon");
			return image;
		}
		catch (IOException e)
		{
			throw new IllegalStateException("Unable to load the application icon", e);
		}
	}

	static ImageIcon icon(int size)
	{
		return new ImageIcon(IMAGE.getScaledInstance(size, size, Image.SCALE_SMOOTH));
	}

	static List<Image> windowImages()
	{
		// Five sizes let the platform choose the closest match for title bars and task switchers.
		return List.of(icon(16).getImage(), icon(32).getImage(), icon(48).getImage(), icon(128).getImage(), icon(256).getImage());
	}
}
