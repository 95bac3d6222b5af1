/*
 * Modal dialog for picking files to attach to the next message. It opens showing any files the
 * main window already holds and adds one file for each approved choice in the file chooser behind
 * the open button. The attach button hands the list back to the main window and closes the dialog.
 * Because the dialog is modal and made visible in the constructor, the constructor returns only
 * after the dialog has closed.
 */
package GUI;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

public class AttachementDialog extends JDialog implements ActionListener {
    public static final String BUTTON_TEXT = " Attache File(s) ";
    
    private MainWindow mw;
    private JButton save;
    private JList selectedFiles;
    private JButton openfile;
    private JFileChooser attachementFile;
    /**
     * Last file picked in this dialog. The attach button requires it, so files carried over from
     * the main window alone are not enough to confirm.
     */
    private File attachementFile_;
    private Vector<File> attachementFileList;
    
    public AttachementDialog(MainWindow mw) {
	super(mw, "AdBee Ver.1.1  - Select File(s)", true);
	this.mw = mw;
	this.attachementFileList = new Vector<File>();
	
	// pack runs before any content is added, and setBounds then fixes the size at 300 by 250,
	// placed 30 pixels right of and below the main window's corner.
	pack();
	setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	setBounds(mw.getLocation().x+30, mw.getLocation().y+30, 300, 250);
	setResizable(true);
	setLayout(new BorderLayout());
	// add panels
	add(initAttachementFile(), BorderLayout.NORTH);
	add(initButton(), BorderLayout.SOUTH);
	// show dialog
	setVisible(true);
    }

    private JButton initButton() {
	save = new JButton(BUTTON_TEXT);
	save.setHorizontalAlignment(JButton.CENTER);
	save.setContentAreaFilled(true);
	save.setMnemonic('S');	
	save.addActionListener(this);
	save.setFont(new Font(mw.getSettings().getFontName(), Font.PLAIN, 12));
	if(mw.isMac() == false){ save.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2)); save.setBorderPainted(false); }
	return save;
    }

    private JPanel initAttachementFile() {
	JPanel jp = new JPanel();
	jp.setLayout(new BorderLayout());
	jp.setBorder(new TitledBorder("Select File(s)"));
	
	// attachement path
	attachementFile = new JFileChooser();
	attachementFile.setDialogTitle("Select file to attache");
	openfile = new JButton("open");
	openfile.setHorizontalAlignment(JButton.CENTER);
	openfile.setContentAreaFilled(true);
	openfile.setMnemonic('O');	
	openfile.addActionListener(this);
	openfile.setFont(new Font(mw.getSettings().getFontName(), Font.PLAIN, 12));
	if(mw.isMac() == false){ openfile.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2)); openfile.setBorderPainted(false); }
	selectedFiles = new JList();
	selectedFiles.setPreferredSize(new Dimension(15,17));
	selectedFiles.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
	selectedFiles.setFont(new Font(mw.getSettings().getFontName(), Font.PLAIN, 12));
	// If the main window already has attachments, the list field becomes whatever vector
	// mw.getAttachementFiles returns, and new choices are appended to it.
	if(mw.getAttachementFiles() != null) { attachementFileList = mw.getAttachementFiles(); selectedFiles.setListData(attachementFileList); }
	
	jp.add(openfile, BorderLayout.NORTH);
	jp.add(new JScrollPane(selectedFiles), BorderLayout.SOUTH);

	return jp;
    }

    public void actionPerformed(ActionEvent event) {
	if (event.getSource() == openfile) {
	    // Each approved choice appends one file and the same file can be added twice; cancelling
	    // leaves the list unchanged.
	    if (attachementFile.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
		attachementFile_ = attachementFile.getSelectedFile();
		attachementFileList.add(attachementFile_);
		selectedFiles.setListData(attachementFileList);
	    }
	}
	
	if (event.getSource() == save) {
	    // With no file picked in this dialog, the main window shows a prompt and the dialog stays
	    // open.
	    if (attachementFile_ == null) mw.displayDialog("Please select a File");
	    else {
		mw.setAttachementFiles(attachementFileList);
		dispose();
		setVisible(false);
	    }
	}
    }
}
