/*
 * Builds the main window of a noise-gate tool: input and output device pickers, spinners for
 * threshold, attack and release, a volume slider, and mute, activate and settings controls. It
 * creates three worker threads (a NoiseGateProcessor, an AttackReleaseTimer built around the gate,
 * and a UIupdater that writes two labels), but starts them only when activate runs. Listeners
 * carry control changes into the workers. The slider writes the gate's userVolume, the spinners go
 * through updateParameters into the timer, and a device change while running re-runs activate.
 * Settings live in a per-user Preferences node, read by loadPrefs during construction and written
 * by savePrefs inside quit, which both the window close and the tray Exit item call. When tray
 * mode is on, minimizing hides the window behind a system tray icon whose menu or left click
 * restores it.
 */
package bribezo;

import com.apple.eawt.Application;

import java.awt.AWTException;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.URI;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.WindowConstants;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Extends JFrame directly, so calls in this class such as setVisible, setExtendedState and
 * getBounds act on the main window itself.
 */
public class BribeZoFrame extends javax.swing.JFrame 
{
    // current version
    public static final float CURRENT_VERSION = 0.63f; 
    
    // noise gate threads will run in background; the frame (GUI) runs in its own thread.  
    final NoiseGateProcessor noiseGate; // the thread doing the audio processing
    /**
     * Built around noiseGate, so the gate has to exist first; the frame writes attackLength and
     * releaseLength directly but sets the threshold only through adjustThreshold.
     */
    final private AttackReleaseTimer arTimer;   // the thread controlling the attack/release (and threshold)
    /**
     * Receives the level and status labels when built; setActive(false) pauses it while muted or
     * iconified.
     */
    final private UIupdater uiUpdater;          // thread for updating noise gate GUI
    
    /**
     * Loaded from icon.png relative to this class's package; field initializers run before the
     * constructor body, so initComponents and macInit can already use it.
     */
    private final Image icon = new ImageIcon(this.getClass().getResource("icon.png")).getImage();
    /**
     * Created once in the constructor, then added to the system tray when the window hides and
     * removed when it is restored.
     */
    private TrayIcon trayIcon;
    
    
    // passes the volume slider value on to the noise gate
    private class VolumeChangeListener implements ChangeListener
    {
        /**
         * Copies the slider's integer position, -15 to 5 as set in initComponents, straight into
         * the gate on every change, including the programmatic setValue calls in loadPrefs and
         * resetToDefaults.
         */
        public synchronized void stateChanged(ChangeEvent e) 
        {
            noiseGate.userVolume = volumeSlider.getValue();
        }
    }
    
    // used to update the timer parameters when the paramters are changed
    private class ParameterChangeListener implements ChangeListener
    {
        /**
         * One shared instance serves all three spinners, and any one of them changing resends all
         * three values to the timer.
         */
        public synchronized void stateChanged(ChangeEvent e) { updateParameters(); }
    }
    
    private final ParameterChangeListener paramChangeListener =  new ParameterChangeListener();
    
    // some strings used for saving settings
    final Preferences prefs; // the registry
    /**
     * Each constant's value equals its name, so these are also the keys stored in the preferences
     * node; other keys such as "Volume" and "x" are written inline.
     */
    private final static String inputID = "inputID", outputID = "outputID";
    private final static String autoactivateID = "autoactivateID";
    
    /**
     * Opened in the default browser when the website label is released.
     */
    public static final String weburl = "https://bribezo.example/";
    /**
     * Read by the iconify handler; loadPrefs overwrites it from the minimizeToTray key and
     * setMinToTray changes it at run time.
     */
    private boolean minToTray = true; // tray by default. User must change if undesired.
    
    /** Creates new form BribeZoFrame */
    public BribeZoFrame()
    {
	// first, initialize GUI elements
        initComponents();
        // Uses the icon field, already set by this point; when os.name does not contain "mac" it
        // does nothing.
        macInit();
        
        // set version text label
        infoLabel.setText("vers. " + CURRENT_VERSION + ". " + "\u00A9Sample Author 2014.");
        // init worker threads (don't start them yet.. wait 'til we set up var's)
        noiseGate = new NoiseGateProcessor(); // the noiseGate thread does the audio processing
        // Takes the gate built just above and the numbers 30, 1000 and 15, the same numbers
        // resetToDefaults and the loadPrefs fallbacks give the attack, release and threshold
        // spinners.
        arTimer = new AttackReleaseTimer(30, 1000, 15, noiseGate);  // controls attack/release/threshold
        // Needs the labels from initComponents and both workers above, so it is built last.
        uiUpdater = new UIupdater(currentLevelLabel, statusLabel, noiseGate, arTimer); // GUI updater thread
        // get preference storage (the registry)
        prefs = Preferences.userRoot().node("BribeZo");

        // Attached before loadPrefs, so the saved volume restored there reaches the gate through
        // this listener.
        volumeSlider.addChangeListener(new VolumeChangeListener());
        // update spinners and combo boxes
        updateBoxesSpinners();
        // parameters controlled by sliders get these listeners
        releaseTimeSpinner.addChangeListener(paramChangeListener);
        // These spinner listeners go on after updateBoxesSpinners has copied the timer's values
        // in, so that copy does not loop back into updateParameters. They go on before loadPrefs,
        // whose setValue calls then each push a saved value into the timer.
        attackTimeSpinner.addChangeListener(paramChangeListener);
        thresholdSpinner.addChangeListener(paramChangeListener);
        // load saved settings
        loadPrefs();
        
	// The frame uses DO_NOTHING_ON_CLOSE, so this handler is what ends the program on the close
	// button, saving settings first through quit.
	addWindowListener(new java.awt.event.WindowAdapter() 
        {   
            // allows save of preferences when user quits by clicking "X" in corner
            public void windowClosing(WindowEvent evt) { quit(); }
        });
        
        addWindowListener(new java.awt.event.WindowAdapter() 
        {   
            @Override
            public void windowIconified( WindowEvent evt)
            {
                // Label updates stop while the window is minimized; with tray mode on and a tray
                // available, the window is also hidden and only the tray icon remains.
                uiUpdater.setActive(false);
                if(minToTray && SystemTray.isSupported())
                    minimiseToTray();
                System.out.println("Window minimized");
            }
            @Override
            public void windowDeiconified(WindowEvent evt)
            { 
                // stays paused while muted, so the muted labels remain
                uiUpdater.setActive(!arTimer.isMuted());
                toFront();
                // Also removes the tray icon; SystemTray.remove takes no action for an icon that
                // was never added, so this also runs after a plain minimize.
                maximiseFromTray();
                System.out.println("Window maximized");
            }
            @Override
            public void windowStateChanged(WindowEvent e) {} // this is unused
        }); // end of windowAdapter definition
        
        // Each selection change fires DESELECTED for the old item and SELECTED for the new one, so
        // the state check limits this to one reaction per change.
        ItemListener comboBoxChangeListener = new ItemListener(){
            @Override
            public void itemStateChanged(ItemEvent e) 
            {
                // if we are running and changed the input/output, then need to activate again
                if(e.getStateChange() == ItemEvent.SELECTED && noiseGate.isAlive() && 
                        // if the selected input/output isn't same as that being used
                        (!noiseGate.getSelectedInputLineName().equals(inputComboBox.getSelectedItem()) ||
                        !noiseGate.getSelectedOutputLineName().equals(outputComboBox.getSelectedItem())))
                {
                    // Runs only while the gate thread is alive and a chosen name differs from the
                    // line the gate reports in use. Activate sets the new mixers and calls
                    // setupGate again, and its isAlive checks keep it from starting any thread
                    // twice.
                    activate(null);
                    System.out.println("input/output settings changed");
                }
                
            }
        };
        
        // Attached after loadPrefs has restored the saved devices, so restoring a selection at
        // startup does not trigger activation.
        inputComboBox.addItemListener(comboBoxChangeListener);
        outputComboBox.addItemListener(comboBoxChangeListener);
        
        // The tray menu offers Show, which restores the window, and Exit, which goes through quit
        // so settings are saved.
        PopupMenu popup = new PopupMenu();
        MenuItem exitItem = new MenuItem("Exit");
        MenuItem showItem = new MenuItem("Show");
        
        showItem.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent e) 
            {
                maximiseFromTray();
            }
        });
        
        exitItem.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent e) 
            {
                quit();
            }
        });
        
        popup.add(showItem);
        popup.add(exitItem);
        // The tray gets a smooth-scaled 16 by 16 copy of the window icon.
        Image iconresize = icon.getScaledInstance(16, 16, Image.SCALE_SMOOTH);
        trayIcon = new TrayIcon(iconresize, "BribeZo", popup);
        trayIcon.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseReleased(MouseEvent e)
            {
                // Only a release of the left button restores the window; other buttons do nothing
                // in this listener.
                if(e.getButton() == MouseEvent.BUTTON1)
                    maximiseFromTray();
            }
            
        });
        
        // Shown first; when minimizeonlaunch is stored as true the frame is then iconified, which
        // lets the iconify handler above move it to the tray.
        setVisible(true);
        // instantly minimize to tray if user desires
        if(prefs.getBoolean("minimizeonlaunch", false))
            setExtendedState(ICONIFIED);
    } // end constructor
    
    /**
     * Adds the tray icon, then iconifies and hides the window; if the tray refuses the icon, the
     * AWTException is only logged.
     */
    private void minimiseToTray()
    {
        SystemTray tray = SystemTray.getSystemTray();
        try {
            tray.add(trayIcon);   
        } catch (AWTException ex) {
            Logger.getLogger(BribeZoFrame.class.getName()).log(Level.SEVERE, null, ex);
        }
        setExtendedState(JFrame.ICONIFIED);
        setVisible(false);
    }
    /**
     * Shows the window, drops the tray icon, sets the normal state and brings the window forward;
     * used by the deiconify handler, the Show item and a left click on the tray icon.
     */
    private void maximiseFromTray()
    {
        setVisible(true);
        SystemTray tray = SystemTray.getSystemTray();
        tray.remove(trayIcon);
        setExtendedState(JFrame.NORMAL);
        toFront(); 
    }
    
    /**
     * Package-private pass-through to the gate; loadPrefs calls it with the stored voicefilter
     * value.
     */
    void setVoiceFilter(boolean active)
    {
        noiseGate.setVoiceFilter(active);
    }
    
    /**
     * Package-private setter for the flag the iconify handler reads; it does not write the
     * minimizeToTray preference itself.
     */
    void setMinToTray(boolean min)
    {
        minToTray = min;
    }
    
    /**
     * Settings are written before System.exit, because exit ends the JVM and with it the worker
     * threads, and nothing after it runs.
     */
    private void quit()
    {
        savePrefs();
        System.out.println("Preferences saved!");
        System.exit(0);
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {
        jSeparator1 = new JSeparator();
        inputLabel = new JLabel();
        inputComboBox = new JComboBox<String>();
        outputLabel = new JLabel();
        outputComboBox = new JComboBox<String>();
        thresholdLabel = new JLabel();
        activateButton = new JButton();
        muteButton = new JButton();
        thresholdSpinner = new JSpinner();
        attackTimeLabel = new JLabel();
        attackTimeSpinner = new JSpinner();
        releaseTimeLabel = new JLabel();
        releaseTimeSpinner = new JSpinner();
        currentLevelLabel = new JLabel();
        statusLabel = new JLabel();
        infoLabel = new JLabel();
        volumeSlider = new JSlider();
        settingsButton = new JButton();
        volBoostLabel = new JLabel();
        webLabel = new JLabel();
        autoactivateCheckBox = new JCheckBox();

        // Closing is left to the windowClosing handler added in the constructor.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle("BribeZo");
        setIconImage(icon);
        setName("BribeZoFrame");
        setResizable(false);

        inputLabel.setText("Input:");

        inputComboBox.setMaximumSize(new Dimension(330, 27));
        inputComboBox.setMinimumSize(new Dimension(330, 27));
        inputComboBox.setPreferredSize(new Dimension(330, 27));

        outputLabel.setText("Output:");

        outputComboBox.setMaximumSize(new Dimension(330, 27));
        outputComboBox.setMinimumSize(new Dimension(330, 27));
        outputComboBox.setPreferredSize(new Dimension(330, 27));

        thresholdLabel.setText("Threshold:");

        activateButton.setText("Activate");
        // A mouse press activates here, while the button is enabled; the action listener below
        // activates only a gate that is not running yet, as after a keyboard press.
        activateButton.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                // Activates on every enabled press, even when the gate already runs, which
                // reapplies the chosen devices through setupGate.
                if(activateButton.isEnabled())
                    activate(evt);
            }
        });
        activateButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Once the gate is running, this handler disables the button, and the enabled
                // check above then blocks further mouse presses too.
                activateButtonActionPerformed(evt);
            }
        });

        muteButton.setText("Mute");
        // Reacts on mouse press, and mutePressed decides from the timer's state whether to mute or
        // unmute.
        muteButton.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                mutePressed(evt);
            }
        });

        // The default number model holds Integer 0 with no minimum or maximum and a step of 1;
        // updateBoxesSpinners replaces the value with the timer's threshold.
        thresholdSpinner.setModel(new SpinnerNumberModel());

        attackTimeLabel.setText("Attack Time (ms):");

        // Starts at 10, limited to 3 through 2000, stepping by 10.
        attackTimeSpinner.setModel(new SpinnerNumberModel(10, 3, 2000, 10));

        releaseTimeLabel.setText("Release Time (ms):");

        // Starts at 10, limited to 10 through 10000, stepping by 20.
        releaseTimeSpinner.setModel(new SpinnerNumberModel(10, 10, 10000, 20));

        // Placeholder texts, shown until the updater thread or the mute handler writes these
        // labels.
        currentLevelLabel.setText("waiting for input");

        statusLabel.setText("waiting for activate");

        infoLabel.setFont(new Font("Lucida Grande", 0, 10));
        infoLabel.setText("version label");

        volumeSlider.setFont(new Font("Tahoma", 0, 8)); // NOI18N
        volumeSlider.setMajorTickSpacing(5);
        // A range of -15 to 5 with major ticks every 5 labels the slider -15, -10, -5, 0 and 5;
        // the chosen integer goes to the gate unconverted.
        volumeSlider.setMaximum(5);
        volumeSlider.setMinimum(-15);
        volumeSlider.setMinorTickSpacing(1);
        volumeSlider.setPaintLabels(true);
        volumeSlider.setPaintTicks(true);
        volumeSlider.setValue(0);
        volumeSlider.setName("Output volume slider"); // NOI18N

        settingsButton.setText("Settings");
        settingsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                settingsButtonActionPerformed(evt);
            }
        });

        volBoostLabel.setText("Volume Boost:");

        // Styled like a link with a hand cursor; a mouse release anywhere on the label opens the
        // website.
        webLabel.setForeground(new Color(0, 102, 255));
        webLabel.setText("website");
        webLabel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
        webLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
        webLabel.addMouseListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent evt) {
                webLabelMouseReleased(evt);
            }
        });

        autoactivateCheckBox.setText("Auto-activate on start");
        // Each toggle is written to preferences at once, since savePrefs does not store this key.
        autoactivateCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                autoactivateCheckBoxActionPerformed(evt);
            }
        });

        // The horizontal layout places the device pickers above the activate button, with the
        // threshold, level, status and mute controls on the left and the attack, release and
        // volume controls on the right. Settings, version text and website sit along the bottom.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                        .add(autoactivateCheckBox)
                        .add(0, 0, Short.MAX_VALUE))
                    .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                            .add(layout.createSequentialGroup()
                                .add(thresholdLabel)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(thresholdSpinner, GroupLayout.PREFERRED_SIZE, 77, GroupLayout.PREFERRED_SIZE))
                            .add(currentLevelLabel)
                            .add(statusLabel)
                            .add(muteButton))
                        .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                            .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                                .add(attackTimeLabel)
                                .addPreferredGap(LayoutStyle.UNRELATED)
                                .add(attackTimeSpinner, GroupLayout.PREFERRED_SIZE, 89, GroupLayout.PREFERRED_SIZE))
                            .add(volumeSlider, GroupLayout.PREFERRED_SIZE, 184, GroupLayout.PREFERRED_SIZE)
                            .add(layout.createSequentialGroup()
                                .add(releaseTimeLabel)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(releaseTimeSpinner, GroupLayout.PREFERRED_SIZE, 89, GroupLayout.PREFERRED_SIZE))
                            .add(layout.createSequentialGroup()
                                .add(50, 50, 50)
                                .add(volBoostLabel))))
                    .add(layout.createSequentialGroup()
                        .add(settingsButton)
                        .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(infoLabel)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(webLabel))
                    .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                        .add(0, 0, Short.MAX_VALUE)
                        .add(layout.createParallelGroup(GroupLayout.TRAILING)
                            .add(activateButton)
                            .add(layout.createSequentialGroup()
                                .add(layout.createParallelGroup(GroupLayout.LEADING)
                                    .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                                        .add(outputLabel)
                                        .addPreferredGap(LayoutStyle.RELATED))
                                    .add(layout.createSequentialGroup()
                                        .add(inputLabel)
                                        .add(12, 12, 12)))
                                .add(layout.createParallelGroup(GroupLayout.LEADING, false)
                                    .add(inputComboBox, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .add(outputComboBox, 0, 373, Short.MAX_VALUE))))))
                .addContainerGap())
        );
        // Vertically the rows stack top to bottom; flexible gaps above the activate and mute
        // buttons take up any spare height.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(inputComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(inputLabel))
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(outputComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(outputLabel))
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(attackTimeSpinner, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                    .add(layout.createParallelGroup(GroupLayout.BASELINE)
                        .add(attackTimeLabel, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                        .add(thresholdSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .add(thresholdLabel, GroupLayout.PREFERRED_SIZE, 29, GroupLayout.PREFERRED_SIZE)))
                .add(layout.createParallelGroup(GroupLayout.TRAILING)
                    .add(layout.createSequentialGroup()
                        .add(2, 2, 2)
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                            .add(releaseTimeSpinner, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                            .add(releaseTimeLabel, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.UNRELATED)
                        .add(volBoostLabel)
                        .add(1, 1, 1)
                        .add(volumeSlider, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(activateButton))
                    .add(layout.createSequentialGroup()
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(currentLevelLabel)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(statusLabel)
                        .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(muteButton)
                        .addPreferredGap(LayoutStyle.UNRELATED)
                        .add(autoactivateCheckBox)
                        .add(4, 4, 4)))
                .add(layout.createParallelGroup(GroupLayout.TRAILING)
                    .add(settingsButton)
                    .add(layout.createParallelGroup(GroupLayout.LEADING)
                        .add(GroupLayout.TRAILING, infoLabel)
                        .add(webLabel)))
                .addContainerGap())
        );

        // Sizes the frame to the layout's preferred size, which then stays fixed because the frame
        // is not resizable.
        pack();
    }

    /**
     * Toggles from the timer's mute state rather than from the button text.
     */
    private void mutePressed(MouseEvent evt) 
    {
        // if not already muted
        if(!arTimer.isMuted())
        {
            arTimer.setMute(true);
            // Pausing the updater before writing the muted labels keeps them from being
            // overwritten; the deiconify handler also keeps it paused while muted.
            uiUpdater.setActive(false);
            currentLevelLabel.setText("Currently muted");
            statusLabel.setText("Currently muted");
            statusLabel.setForeground(Color.BLACK);
            muteButton.setText("Unmute");
        }
        else
        {
            arTimer.setMute(false);
            // Resumes the updater that muting paused, and the button text returns to Mute.
            uiUpdater.setActive(true);
            muteButton.setText("Mute");
        }
    }

    /**
     * Passes this frame to SettingsFrame.getInstance each time the Settings button is pressed.
     */
    private void settingsButtonActionPerformed(ActionEvent evt) 
    {
        // get the settings frame instance
        SettingsFrame.getInstance(this);
    }

    /**
     * Each setValue fires the matching listener, so the gate volume and timer parameters change at
     * once. The window position is only written to preferences and is not applied to the frame.
     */
    void resetToDefaults()
    {
        volumeSlider.setValue(0);
        attackTimeSpinner.setValue(30);
        releaseTimeSpinner.setValue(1000);
        thresholdSpinner.setValue(15);
        // window will spawn at the top left corner
        prefs.putInt("x", 1);
        prefs.putInt("y", 1);
    }
    
    
    /**
     * Opens weburl in the platform's default browser; a failed launch is only logged.
     */
    private void webLabelMouseReleased(MouseEvent evt) 
    {
        try {
            Desktop.getDesktop().browse(URI.create(weburl));
        } catch (IOException ex) {
            Logger.getLogger(BribeZoFrame.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Stores the checkbox state under autoactivateID as soon as it is clicked.
     */
    private void autoactivateCheckBoxActionPerformed(ActionEvent evt) 
    {
        boolean autoactivate = autoactivateCheckBox.isSelected();
        prefs.putBoolean(autoactivateID, autoactivate);
        System.out.println("Auto Activate: " + autoactivate);
    }
    
    /**
     * Reads the device names from the combo models, configures the gate, then starts whichever
     * threads are not yet running; callers pass null for evt.
     */
    private void activate(MouseEvent evt)
    {
        noiseGate.setInputMixer((String)inputComboBox.getModel().getSelectedItem());
        noiseGate.setOutputMixer((String)outputComboBox.getModel().getSelectedItem());
        noiseGate.setupGate(); // connect to mixers, get parameters, etc.
        
        // Priorities are set on every call; setting them before start is allowed, so the first
        // activation already runs the gate at maximum and the updater at minimum priority.
        noiseGate.setPriority(Thread.MAX_PRIORITY);
        uiUpdater.setPriority(Thread.MIN_PRIORITY);
        // Thread.start throws IllegalThreadStateException when called twice, so each start is
        // guarded by isAlive and later calls only reconfigure.
        if(!noiseGate.isAlive())
            noiseGate.start(); // may only call once!
        if(!uiUpdater.isAlive())
            uiUpdater.start();
        if(!arTimer.isAlive())
            arTimer.start();
        // Sends the current spinner values to the timer as the last step of activation.
        updateParameters();
    }
    
    /**
     * Activates only a gate that is not yet alive, then disables the button if the gate is alive
     * afterwards; if the gate is still not alive, the button stays enabled for another attempt.
     */
    private void activateButtonActionPerformed(ActionEvent evt)
    {
        if(!noiseGate.isAlive())
            activate(null);
        if(noiseGate.isAlive())
            activateButton.setEnabled(false);
    }
    
    /**
     * Fills both combo boxes from the gate's mixer lists and copies the timer's starting values
     * into the spinners. The first name added becomes each box's selection, and neither the combo
     * listeners nor the spinner listeners are attached yet, so none of this reaches the workers.
     */
    private synchronized void updateBoxesSpinners()
    {
	String[] inputMixerNames = noiseGate.getMixerNames(noiseGate.targetDataLineInfo);
        String[] outputMixerNames = noiseGate.getMixerNames(noiseGate.sourceDataLineInfo);

	for (String inputMixerName : inputMixerNames) {
            inputComboBox.addItem(inputMixerName);
        }
        
	for (String outputMixerName : outputMixerNames) {
            outputComboBox.addItem(outputMixerName);
        }
        thresholdSpinner.getModel().setValue(arTimer.threshold);
        attackTimeSpinner.getModel().setValue(arTimer.attackLength);
        releaseTimeSpinner.getModel().setValue(arTimer.releaseLength);
    }
    
    /**
     * Sends all three spinner values to the timer and writes back what it kept. SpinnerNumberModel
     * fires only when a new value differs from the old one, so a write-back calls this method
     * again through the listener only while the timer changes what it was given; the lock is
     * reentrant on the same thread.
     */
    private synchronized void updateParameters()
    {
        arTimer.adjustThreshold((Integer)thresholdSpinner.getModel().getValue());
        arTimer.attackLength = (Integer)attackTimeSpinner.getModel().getValue();
        arTimer.releaseLength = (Integer)releaseTimeSpinner.getModel().getValue();
        // used when the user tried to set a parameter value out of the allowed range
        thresholdSpinner.getModel().setValue(arTimer.threshold);
        attackTimeSpinner.getModel().setValue(arTimer.attackLength);
        releaseTimeSpinner.getModel().setValue(arTimer.releaseLength);
    }
    
    /**
     * Applies the saved settings through the controls, so their listeners carry them to the
     * workers; it can also start the gate when auto-activate was saved, and start an update check.
     */
    private synchronized void loadPrefs()
    {
        // null input strings instead of empty (different semantics for next code block)
        String input = prefs.get(inputID, null);
        String output = prefs.get(outputID, null);
        
        // if autoactivate, we don't want this loading multiple times.
        boolean autoactivate = prefs.getBoolean(autoactivateID, false);
        // Cleared before activating and set back only after activateButtonActionPerformed returns,
        // so a run that ends during activation leaves auto-activate off for the next launch.
        prefs.putBoolean(autoactivateID, false);
        
        if(input != null)
        {
            String s;
            // DefaultComboBoxModel returns null for an index past the end, which stops the scan; a
            // saved name that is no longer listed leaves the first listed device selected.
            for (int i = 0; (s = inputComboBox.getModel().getElementAt(i)) != null; i++)
            {
                if (s.equals(input)) 
                {
                    inputComboBox.getModel().setSelectedItem(input);
                    break;
                }
            }
        }
        if(output != null)
        {
            String s;
            // The same scan for the output list.
            for (int i = 0; (s = outputComboBox.getModel().getElementAt(i)) != null; i ++) 
            {
                if (s.equals(output)) 
                {
                    outputComboBox.getModel().setSelectedItem(output);
                    break;
                }
            }
        }
                  
        // Every read supplies a fallback for a missing key, for example 0 for Volume and 30, 1000
        // and 15 for attack, release and threshold.
        noiseGate.setUseDriftCompensation(prefs.getBoolean("driftCompensation",false));
        volumeSlider.setValue(prefs.getInt("Volume", 0));
        attackTimeSpinner.setValue(prefs.getInt("Attack", 30));
        releaseTimeSpinner.setValue(prefs.getInt("Release", 1000));
        // These values pass through updateParameters via the spinner listeners, so the timer
        // already holds them before any activation.
        thresholdSpinner.setValue(prefs.getInt("Threshold", 15));
        
        autoactivateCheckBox.setSelected(autoactivate);
        
        // restore the saved window position
        Rectangle r = getBounds();
        // Only the location is restored, and the size stays as pack chose it; with no saved
        // position the window opens at 1, 1.
        r.setLocation(prefs.getInt("x", 1), prefs.getInt("y", 1));
        setBounds(r);
        // if suppose to autoactivate, simulate a click...
        if(autoactivate)
        {
            // Goes through the button handler rather than activate, so the button ends up disabled
            // once the gate runs.
            activateButtonActionPerformed(null);
            prefs.putBoolean(autoactivateID, true);
        }
        
        // get whether or not we minimize to tray
        minToTray = prefs.getBoolean("minimizeToTray", true);
        
        // get voice filter preferences
        setVoiceFilter(prefs.getBoolean("voicefilter", false));
        
        // Defaults to on; the check runs on its own thread, so loading does not wait for it.
        if(prefs.getBoolean("checkforupdates", true))
            new Thread(new UpdateChecker()).start();
        
    }
    
    /**
     * Writes the device names, spinner values, volume, drift setting and window position; quit is
     * its only caller.
     */
    private void savePrefs() //saves all of the user settings
    { 
        // With no device listed there is no selection, and the saved name is kept.
        if(inputComboBox.getModel().getSelectedItem() != null)
            prefs.put(inputID, (String)inputComboBox.getModel().getSelectedItem());
        if(outputComboBox.getModel().getSelectedItem() != null)
            prefs.put(outputID, (String)outputComboBox.getModel().getSelectedItem());
        prefs.putInt("Threshold", (Integer)thresholdSpinner.getValue());
        prefs.putInt("Attack", (Integer)attackTimeSpinner.getValue());
        prefs.putInt("Release", (Integer)releaseTimeSpinner.getValue());
        prefs.putInt("Volume", volumeSlider.getValue());
        prefs.putBoolean("driftCompensation", noiseGate.isUsingDriftCompensation());

        // Only the top-left corner is saved, and loadPrefs reads it back at the next start.
        Rectangle r = getBounds();
        prefs.putInt("x", r.x);
        prefs.putInt("y", r.y);
    }
    
    /**
     * Sets the dock image through the com.apple.eawt API when os.name contains "mac" in any letter
     * case.
     */
    private void macInit()
    {
        // set the dock icon on mac
        final String os = System.getProperty("os.name");
        if (os.toLowerCase().contains("mac")) 
        {
            Application.getApplication().setDockIconImage(icon);
        }
    }

    // Variables declaration
    private JButton activateButton;
    private JLabel attackTimeLabel;
    private JSpinner attackTimeSpinner;
    private JCheckBox autoactivateCheckBox;
    private JLabel currentLevelLabel;
    static JLabel infoLabel;
    private JComboBox<String> inputComboBox;
    private JLabel inputLabel;
    private JSeparator jSeparator1;
    private JButton muteButton;
    private JComboBox<String> outputComboBox;
    private JLabel outputLabel;
    private JLabel releaseTimeLabel;
    private JSpinner releaseTimeSpinner;
    private JButton settingsButton;
    private JLabel statusLabel;
    private JLabel thresholdLabel;
    private JSpinner thresholdSpinner;
    private JLabel volBoostLabel;
    private JSlider volumeSlider;
    private JLabel webLabel;
    // End of variables declaration

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) 
    {
        /* Use the system look and feel if Nimbus is installed */
        try 
        {
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) 
            {
                if ("Nimbus".equals(info.getName())) 
                {
                    // Any of the four look-and-feel errors below is logged, and startup continues
                    // with the look and feel already in place.
                    javax.swing.UIManager.setLookAndFeel(javax.swing.UIManager.getSystemLookAndFeelClassName());
                    break;
                }
            }
        }
        catch (ClassNotFoundException ex) { java.util.logging.Logger.getLogger(BribeZoFrame.class.getName()).log(java.util.logging.Level.SEVERE, null, ex); }
        catch (InstantiationException ex) { java.util.logging.Logger.getLogger(BribeZoFrame.class.getName()).log(java.util.logging.Level.SEVERE, null, ex); }
        catch (IllegalAccessException ex) { java.util.logging.Logger.getLogger(BribeZoFrame.class.getName()).log(java.util.logging.Level.SEVERE, null, ex); }
        catch (javax.swing.UnsupportedLookAndFeelException ex) { java.util.logging.Logger.getLogger(BribeZoFrame.class.getName()).log(java.util.logging.Level.SEVERE, null, ex); }

        /* Create and display the form */
        java.awt.EventQueue.invokeLater(new Runnable() 
        {
            public void run() 
            {
                // Built on the event dispatch thread through invokeLater; the constructor shows
                // the window itself, so no reference to the new frame is kept.
                new BribeZoFrame();
            }
        });
    }

}
