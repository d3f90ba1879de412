package de.vc.jfo.rtf;

import de.vc.io.rtf.parser.CharResolvingTokenInput;
import de.vc.io.rtf.parser.DefinitionHandler;
import de.vc.io.rtf.parser.DestinationControlFilter;
import de.vc.io.rtf.parser.DocumentHandler;
import de.vc.io.rtf.parser.ParserState;
import de.vc.io.rtf.parser.PropertyHandler;
import de.vc.io.rtf.parser.RepeatedControlTokenFilter;
import de.vc.io.rtf.parser.Scanner;
import de.vc.io.rtf.parser.Token;
import de.vc.io.rtf.parser.TokenInput;
import de.vc.io.rtf.parser.TokenInputUtilities;
import de.vc.jfo.Document;
import de.vc.jfo.env.Environment;
import de.vc.jfo.env.JFOConfig;
import de.vc.jfo.env.RTF2FOConfig;
import de.vc.jfo.importer.ImportParameters;
import de.vc.jfo.importer.Importer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;

/**
 * A class to convert RTF streams to FO documents.
 */
public class RTFImporter extends Importer {
	TokenInput tokenInput;
	RTF2FOConfig configuration;
	List<FieldListener> fieldListeners = new ArrayList<FieldListener>(8);
	List<ImportListener> importListeners = new ArrayList<ImportListener>(8);
	FontMetricsHelper fontMetricsHelper = new FontMetricsHelper();
	DefinitionHandler definitionHandler;
	PropertyHandler propertyHandler;

	/**
	 * Construct a new RTFImporter with the default RTF configuration
	 */
	public RTFImporter() {
		configuration = JFOConfig.instance().getRTF2FOConfig().copy();
	}

	/**
	 * Construct a new RTFImporter initialized with the given parameters and the default RTF configuration
	 * @param params The parameters
	 */
	public RTFImporter(ImportParameters params) {
		this();
		setParameters(params);
	}

	/**
	 * Does this importer support font mapping?
	 */
	public final boolean supportsFontMapping() {
		return true;
	}

	/**
	 * Return the type identifier for this importer ("rtf")
	 */
	final public String getType() {
		return "rtf";
	}

	/**
	 * Getter for the configuration
	 * @return Configuration
	 */
	public RTF2FOConfig getConfiguration()  {
		return configuration;
	}

	/**
	 * Setter for the configuration
	 */
	public final void setConfiguration(RTF2FOConfig configuration) {
		if(configuration==null)
			throw new NullPointerException("Configuration must not be null");
		this.configuration = configuration;
	}

	/**
	 * @see Importer#doImport(java.io.InputStream, String)
	 */
	protected Document doImport(InputStream is, String baseDir) throws IOException
	{
		// Null is rejected here, before any pipeline state is built.
		if( is == null )
			throw new NullPointerException("Stream must not be null");
		// An IOException is rethrown without logging. RuntimeExceptions and Errors are logged as
		// fatal with the version text and then rethrown.
		try {
			return run(is, baseDir);
		} catch (final IOException e)
		{
			throw e;
		}
		catch( RuntimeException rte)
		{
			JFOConfig.instance().getLogger().fatal(
				"RuntimeException while importing RTF stream [" + Environment.instance().getFullVersionText()+"]: " + rte.toString(), rte);
			throw rte;
		}
		catch(Error err)
		{
			JFOConfig.instance().getLogger().fatal(
				"Error while importing RTF stream [" + Environment.instance().getFullVersionText()+"]: " + err.toString(), err);
			throw err;
		}
	}

	/** Registers a new field listener, which will be informed when the parser encounters a RTF field during parsing.
	 * To remove a listener use {@link #removeFieldListener(FieldListener)}
	 * @param listener The field listener to add.
	 * This parameter must not be null.
	 */
	public void addFieldListener(FieldListener listener) {
		if (listener == null)
			throw new NullPointerException("Listener not specified.");
		fieldListeners.add(listener);
	}

	/**
	 * Removes the given field listener.
	 * Does nothing if the field is not registered.
	 * @param listener The listener to remove.
	 * This parameter must not be null.
	 * @throws NullPointerException if listener is null
	 */
	public void removeFieldListener(final FieldListener listener) {
		if (listener == null) throw new NullPointerException("Listener not specified.");
		fieldListeners.remove(listener);
	}

	/**
	 * Removes all registered field listeners
	 */
	public void removeAllFieldListeners() {
		fieldListeners.clear();
	}

	/**
	 * Returns a list of all currently registered field listeners.
	 */
	public FieldListener[] listFieldListeners() {
		return fieldListeners.toArray(new FieldListener[fieldListeners.size()]);
	}

	public void addImportListener(ImportListener listener) {
		importListeners.add(listener);
	}

	public void removeImportListener(ImportListener listener) {
		importListeners.remove(listener);
	}

	public void removeAllImportListeners() {
		importListeners.clear();
	}

	/** Returns the currently registered font metrics helper.
	 * @return The currently registered helper.
	 */
	public FontMetricsHelper getFontMetricsHelper() {
		return fontMetricsHelper;
	}

	/** Changes the font metrics helper.
	 * @param helper The new font metrics helper.
	 * If this argument is specified as null than the helper is changed to another instance of {@link FontMetricsHelper}.
	 */
	public void setFontMetricsHelper(FontMetricsHelper helper)
	{
		// Null is replaced by a default helper, so the getter never returns null.
		fontMetricsHelper = helper != null ? helper : new FontMetricsHelper();
	}

	/** Removes all registered field listeners.
	 */
	public void unregisterAllFieldProcessors() {
		removeAllFieldListeners();
	}

	protected File getImagePath()
	{
		File directory = getParameters().getImagePathFile();
		// The image directory is taken from the parameters first, then from the configured
		// default, then from "images" relative to the working directory.
		if( directory == null && configuration.getDefaultImageDir() != null)
			directory = new File(configuration.getDefaultImageDir());
		if( directory == null )
			directory = new File("images");
		// An existing file at that path is not used. A new temp name is taken beside it for the
		// directory; if that fails, the configured file is returned and only a fatal is logged.
		if( directory.exists() && directory.isFile() )
		{
			File configuredPath = directory;
			try{
				directory = File.createTempFile("images", "", directory.getParentFile());
				// Freed again, so the picture writer creates the directory under that new name.
				directory.delete();
			}catch(Exception e)
			{
				JFOConfig.instance().getLogger().fatal(e.getMessage(), e);
			}
			JFOConfig.instance().getLogger().error("Image-Directory " + configuredPath.getAbsolutePath() + " is a file. Using " + directory.getAbsolutePath()+ " for images.");
		}
		return directory;
	}

	RTFImporter copy() {
		RTFImporter i = new RTFImporter( getParameters() );
		// The listener lists and the configuration are shared by reference, so changes made
		// through either importer affect both. The font metrics helper is not carried over; the
		// copy gets a default one.
		i.fieldListeners = fieldListeners;
		i.importListeners = importListeners;
		i.configuration = configuration;
		return i;
	}

	/**
	 * run is synchronized because setUp rebuilds tokenInput and the handlers as instance fields.
	 * Concurrent runs on one importer would overwrite each other's pipeline.
	 */
	synchronized Document run(InputStream source, String baseDir) throws IOException {
		ImporterContext ic = setUp(source, baseDir);
		try {
			Token t;
			/*
			 * BEGIN first token handling
			 * Skip whitespaces before the first token and double check that we are handling a RTF document
			 */
			for(;;) {
				t = tokenInput.readToken();
				if(t.type==Token.GROUP_START || t.type==Token.GROUP_END)
					handleToken(t);  // synchronize line-numbers
				else
					break;
			}
			// The first token of any other type must be the control "rtf", in any case. Otherwise
			// an IOException is thrown and tearDown still runs.
			if (t.type != Token.CONTROL_WORD || !t.control.equalsIgnoreCase("rtf")) {
				throw new IOException("This is not a RTF stream.");
			}
			handleToken(t);
			/*
			 * END first token handling
			 */

			boolean handled = false;
			do {
				t = tokenInput.readToken();
				switch( t.type )
				{
				case Token.GROUP_END:
					handleToken(t);   // Keep synchronized for line-adjusting
					// A group end at group level 0 is turned into an EOF token, which ends the loop.
					if( t.state.level==0 )
						t.type = Token.EOF;
					break;
				case Token.IGNORABLE:
					// The token after an ignorable marker is dispatched. If no handler accepts it, the
					// whole destination is skipped.
					t = tokenInput.readToken();
					handled = handleToken(t);
					if( !handled )
					{
						(new TokenInputUtilities(tokenInput)).skipCurrentDestination();
					}
					break;
				default:
					handleToken(t);
				}
			} while (t.type != Token.EOF);

			// The stream is closed only on normal completion. On an exception, closing it is left
			// to the caller.
			source.close();
			// Unbalanced groups are only logged; the document is still returned.
			if(t.state.level!=0)
				JFOConfig.instance().getLogger().error("Level after parsing RTF stream was not 0 but " + t.state.level);

			return ic.documentBuilder.getDocument();
		} finally {
			tearDown();
		}
	}

	/**
	 * Method used to dispatch Token to registered handler
	 * @param t
	 * @return boolean whether the token has been handled
	 * @throws IOException
	 */
	boolean handleToken(Token t)
		throws IOException {
		ParserState context = (ParserState) t.state;
		// The handlers are asked in order: the state's handler, then properties, then definitions.
		// The first one that returns true wins, and later handlers never see the token.
		return context.handler.handleToken(t)       // Dispatch to document handler (using state dependent handler)
			|| propertyHandler.handleToken(t)          // Dispatch to property handler
			|| definitionHandler.handleToken(t);
	}

	/**
	 * Setup the parser
	 */
	private ImporterContext setUp(InputStream source, String baseDir)
		throws IOException {
		ImporterContext context;
		Log log = JFOConfig.instance().getLogger();
		/*
		 * BEGIN Setup the pipeline
		 */
		tokenInput = new Scanner(source, new ParserState(null) );      // Scanner, start with root parser state
		// Each stage wraps the previous one, so the destination and repeat filters see tokens
		// before escaped characters are resolved.
		tokenInput = new DestinationControlFilter(tokenInput, log);                          // remove destinations
		((DestinationControlFilter)tokenInput).addFilteredControl("listtext");
		((DestinationControlFilter)tokenInput).addFilteredControl("pntext");
		((DestinationControlFilter)tokenInput).addFilteredControl("nonshppict");
		tokenInput = new RepeatedControlTokenFilter(tokenInput, log);
		((RepeatedControlTokenFilter)tokenInput).addDefaultFilters();
		tokenInput = new CharResolvingTokenInput(tokenInput);                            // resolve escaped characters
		/*
		 * END Setup the Pipeline
		 */

		context = new ImporterContext(this);

		context.baseDir = baseDir;
		context.tokenInput = tokenInput;
		context.propertyMapper = new PropertyMapper(context);
		context.documentBuilder = new DocumentBuilder(context);
		context.documentHandler = new DocumentHandler(context.definitions,tokenInput,log);
		((ParserState)tokenInput.getState()).handler = context.documentHandler ;
		context.documentHandler.setDocumentBuilder( context.documentBuilder );
		context.documentHandler.setTrackChangesPolicy( configuration.getTrackChangesPolicy() );
		definitionHandler = new DefinitionHandler( context.definitions,tokenInput );
		definitionHandler.setEnableStylesheetTable(false);
		propertyHandler = new PropertyHandler( context.definitions,tokenInput );
		propertyHandler.setFixLTPaddingBug(configuration.isFixWordCellPaddingBug());

		/*
		 * Log the compatibility mode
		 */
		context.getLogger().info("Compatibility mode is set to " + configuration.getCompatibilityMode());

		/*
		 * Log the font mapping
		 */
		context.getFontMapper().logMapping();

		return context;
	}

	/**
	 * Called when parsing is complete; nothing to clean up yet.
	 */
	private void tearDown() {
	}

}
