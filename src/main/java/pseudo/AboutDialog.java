/*
 * Builds a fixed-size About window showing the application's icon, name, description and a panel
 * of details about the running Java runtime read from system properties. The constructor first
 * creates and lays out every widget through initComponents, then replaces placeholder texts with
 * live values, sets fonts and the icon, packs the window and hands it to the app's window registry
 * with positionOnScreen as its placement callback. Both Escape and the close button hide the
 * dialog instead of disposing it, so the same instance can be shown again. The Website button
 * passes its link to the owning App to open.
 */
package pseudo;

import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

public final class AboutDialog extends JDialog
{
	/**
	 * Owning application, kept so the Website button can ask it to open the link.
	 */
	private final App thePseudo;
	private javax.swing.JLabel appIconLabel;
	private javax.swing.JLabel titleLabel;
	private javax.swing.JLabel subtitleLabel;
	private javax.swing.JLabel versionLabel;
	private javax.swing.JLabel descriptionLabel;
	private javax.swing.JLabel authorLabel;
	private javax.swing.JSeparator separator;

	/**
	 * Titled group holding four caption/value rows about the runtime and a notice line beneath
	 * them.
	 */
	private javax.swing.JPanel runtimePanel;

	private javax.swing.JLabel runtimeVersionLabel;
	private javax.swing.JLabel runtimeVersionValue;
	private javax.swing.JLabel runtimeVendorLabel;
	private javax.swing.JLabel runtimeVendorValue;
	private javax.swing.JLabel vmLabel;
	private javax.swing.JLabel vmValue;
	private javax.swing.JLabel platformLabel;
	private javax.swing.JLabel platformValue;
	private javax.swing.JLabel runtimeNoticeLabel;

	private javax.swing.JButton websiteButton;

	public AboutDialog(App app, Frame root, boolean modal)
	{
		super(root, modal);

		thePseudo = app;

		// Must run first: every label touched below is created inside initComponents, so any
		// setter called earlier would throw a NullPointerException.
		initComponents();
		setIconImages(AppIcon.windowImages());
		// The 80-pixel icon matches the fixed 80 by 80 area the main layout reserves for this
		// label.
		appIconLabel.setIcon(AppIcon.icon(80));
		appIconLabel.getAccessibleContext().setAccessibleName("Pseudo application icon");

		titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD, 28f));
		subtitleLabel.setFont(subtitleLabel.getFont().deriveFont(14f));

		// Overwrites the "Version" placeholder that initComponents set.
		versionLabel.setText("Version 2.60  ·  26 October 2026");
		// Prefers java.runtime.version, which usually carries the full build string, and falls
		// back to java.version when that property is absent.
		runtimeVersionValue.setText(System.getProperty("java.runtime.version", System.getProperty("java.version")));
		runtimeVendorValue.setText(System.getProperty("java.vendor"));
		vmValue.setText(System.getProperty("java.vm.name"));
		// Joins name and architecture into one value, for example "Linux (amd64)".
		platformValue.setText(System.getProperty("os.name") + " (" + System.getProperty("os.arch") + ")");
		// Boolean.getBoolean is true only when the system property pseudo.bundledRuntime equals
		// "true" ignoring case; an unset or other value selects the second message.
		runtimeNoticeLabel.setText(Boolean.getBoolean("pseudo.bundledRuntime") ? "This Java runtime is included with Pseudo." : "Java runtime used to launch Pseudo.");
		// Escape anywhere in the focused dialog hides it, matching the HIDE_ON_CLOSE behaviour of
		// the window's close button.
		getRootPane().registerKeyboardAction(event -> setVisible(false), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

		// Packing after all texts and fonts are final lets the preferred size account for the bold
		// 28-point title and the real runtime strings.
		pack();
		// Comes after pack because positionOnScreen relies on getWidth and getHeight, which only
		// hold the real size once the dialog is packed.
		app.windows.register("about", this, this::positionOnScreen);
	}

	/**
	 * Centres the dialog horizontally and sets its top at one third of the free vertical space
	 * inside the usable area of its current screen, excluding insets such as a taskbar. Example: a
	 * 1920x1080 screen at origin with a 40-pixel bottom inset and a 500x600 dialog gives usable
	 * height 1040, x = (1920-500)/2 = 710 and y = (1040-600)/3 = 146. Math.max keeps a dialog
	 * larger than that area pinned to its top-left corner instead of a negative offset.
	 */
	private void positionOnScreen()
	{
		GraphicsConfiguration configuration = getGraphicsConfiguration();
		Rectangle screen = configuration.getBounds();
		Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(configuration);
		int screenWidth = screen.width - insets.left - insets.right;
		int screenHeight = screen.height - insets.top - insets.bottom;
		setLocation(screen.x + insets.left + Math.max(0, (screenWidth - getWidth()) / 2), screen.y + insets.top + Math.max(0, (screenHeight - getHeight()) / 3));
	}

	/**
	 * Creates every widget, sets placeholder texts and builds the two GroupLayouts; the
	 * constructor overwrites several of these texts afterwards.
	 */
	private void initComponents()
	{
		appIconLabel = new javax.swing.JLabel();
		titleLabel = new javax.swing.JLabel();
		subtitleLabel = new javax.swing.JLabel();
		versionLabel = new javax.swing.JLabel();
		descriptionLabel = new javax.swing.JLabel();
		authorLabel = new javax.swing.JLabel();
		separator = new javax.swing.JSeparator();
		runtimePanel = new javax.swing.JPanel();
		runtimeVersionLabel = new javax.swing.JLabel();
		runtimeVersionValue = new javax.swing.JLabel();
		runtimeVendorLabel = new javax.swing.JLabel();
		runtimeVendorValue = new javax.swing.JLabel();
		vmLabel = new javax.swing.JLabel();
		vmValue = new javax.swing.JLabel();
		platformLabel = new javax.swing.JLabel();
		platformValue = new javax.swing.JLabel();
		runtimeNoticeLabel = new javax.swing.JLabel();
		websiteButton = new javax.swing.JButton();

		// Hiding rather than disposing keeps this instance reusable.
		setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
		setTitle("About Pseudo");
		setResizable(false);
		titleLabel.setText("Pseudo");
		subtitleLabel.setText("Pseudoword Generator");
		versionLabel.setText("Version");
		// HTML text makes the label break at the explicit line break; plain label text would stay
		// on one line.
		descriptionLabel.setText("<html>Create pseudowords with customizable character edits,<br>letter-sequence constraints and lexicon filtering.</html>");
		authorLabel.setText("Developed by Alex Sample");
		runtimePanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Java runtime"));
		runtimeVersionLabel.setText("Version");
		runtimeVersionValue.setText("Java version");
		runtimeVendorLabel.setText("Vendor");
		runtimeVendorValue.setText("Java vendor");
		vmLabel.setText("Virtual machine");
		vmValue.setText("Java virtual machine");
		platformLabel.setText("Platform");
		platformValue.setText("Operating system and architecture");
		runtimeNoticeLabel.setText("Java runtime used to launch Pseudo.");

		// Two columns, captions on the left and values 18 pixels to their right, with the notice
		// line spanning below; the vertical group puts each caption and its value on a shared
		// baseline.
		javax.swing.GroupLayout runtimeLayout = new javax.swing.GroupLayout(runtimePanel);
		runtimePanel.setLayout(runtimeLayout);
		runtimeLayout.setHorizontalGroup(
			runtimeLayout.createSequentialGroup()
				.addGap(12)
				.addGroup(runtimeLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
					.addGroup(runtimeLayout.createSequentialGroup()
						.addGroup(runtimeLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
							.addComponent(runtimeVersionLabel)
							.addComponent(runtimeVendorLabel)
							.addComponent(vmLabel)
							.addComponent(platformLabel))
					.addGap(18)
					.addGroup(runtimeLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
							.addComponent(runtimeVersionValue)
							.addComponent(runtimeVendorValue)
							.addComponent(vmValue)
							.addComponent(platformValue)))
					.addComponent(runtimeNoticeLabel))
				.addGap(12)
		);
		runtimeLayout.setVerticalGroup(
			runtimeLayout.createSequentialGroup()
				.addGap(8)
				.addGroup(runtimeLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
					.addComponent(runtimeVersionLabel)
					.addComponent(runtimeVersionValue))
				.addGap(8)
				.addGroup(runtimeLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
					.addComponent(runtimeVendorLabel)
					.addComponent(runtimeVendorValue))
				.addGap(8)
				.addGroup(runtimeLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
					.addComponent(vmLabel)
					.addComponent(vmValue))
				.addGap(8)
				.addGroup(runtimeLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
					.addComponent(platformLabel)
					.addComponent(platformValue))
				.addGap(14)
				.addComponent(runtimeNoticeLabel)
				.addGap(12)
		);

		websiteButton.setText("Website");
		websiteButton.addActionListener(this::websiteButtonActionPerformed);

		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		// 24-pixel margins on both sides; the icon sits beside a column of title, subtitle and
		// version, and everything else stacks in one left-aligned column. The runtime panel may
		// stretch to Short.MAX_VALUE so it fills the width set by the widest sibling.
		layout.setHorizontalGroup(
			layout.createSequentialGroup()
				.addGap(24)
				.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
					.addGroup(layout.createSequentialGroup()
						.addComponent(appIconLabel, 80, 80, 80)
						.addGap(20)
						.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
							.addComponent(titleLabel)
							.addComponent(subtitleLabel)
							.addComponent(versionLabel)))
					.addComponent(descriptionLabel)
					.addComponent(authorLabel)
					.addComponent(separator)
					.addComponent(runtimePanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addComponent(websiteButton))
				.addGap(24)
		);
		// The icon is centred vertically against the three-line title block, and the separator is
		// held at its preferred height so it never grows.
		layout.setVerticalGroup(
			layout.createSequentialGroup()
				.addGap(24)
				.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
					.addComponent(appIconLabel, 80, 80, 80)
					.addGroup(layout.createSequentialGroup()
						.addComponent(titleLabel)
						.addGap(3)
						.addComponent(subtitleLabel)
						.addGap(7)
						.addComponent(versionLabel)))
				.addGap(20)
				.addComponent(descriptionLabel)
				.addGap(16)
				.addComponent(authorLabel)
				.addGap(20)
				.addComponent(separator, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
				.addGap(16)
				.addComponent(runtimePanel)
				.addGap(20)
				.addComponent(websiteButton)
				.addGap(20)
		);
	}

	/**
	 * Passes the link to App.openTheURL.
	 */
	private void websiteButtonActionPerformed(java.awt.event.ActionEvent evt)
	{
		thePseudo.openTheURL("https://pseudo-home.example/pseudo/");
	}
}
