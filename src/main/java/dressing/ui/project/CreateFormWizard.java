/*
 * Drives an object-creation wizard: addPages builds a start form and six configuration pages, and
 * the constructor subscribes to object-creation command events, which choose the configuration
 * page to show. handle passes the event data to createObjectSelected, which maps it to a page.
 * displayPage then records that page as currentPage, calls its onDisplay, refreshes the buttons
 * and asks the container to show it. canFinish and performFinish both rely on currentPage, and
 * performFinish calls its onHide before triggering object selection. The page fields stay null
 * until addPages runs, and dispose ends the subscription.
 */
package dressing.ui.project;

import dressing.events.Event;
import dressing.events.EventHandler;
import dressing.handlers.gdx.ToolControlHandler;
import dressing.ui.shapedrawer.FinalPage;

import melrorio.scenes.SceneEvent;

import geometry.CompoundObject;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;

public class CreateFormWizard extends Wizard implements EventHandler {

	private IWizardPage currentPage;

	private FloorConfigWizardFormPage floorPage;

	private MarbreConfigWizardFormPage MarbrePage;

	private WallConfigWizardFormPage wallPage;

	private CreateFormPage formPage;

	private SocleWizardPage soclepage;

	/**
	 * Source geometry; each configuration page is built with the result of a separate cpy() call
	 * on it.
	 */
	private CompoundObject geometry;

	private CeilingConfigWizardPage ceilingPage;

	private LedWizardPage ledPage;

	public CreateFormWizard(CompoundObject geometry) {
		setWindowTitle("Création d'un objet");

		this.geometry = geometry;

		// handle switches on this same topic name; any other topic reaching it throws
		// IllegalArgumentException.
		subscribe(SceneEvent.CREATE_OBJECT_CMD.name());

	}

	public CreateFormPage getFormPage() {
		return this.formPage;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.eclipse.jface.wizard.Wizard#addPages()
	 */
	public void addPages() {

		// create forms
		formPage = new CreateFormPage();
		wallPage = new WallConfigWizardFormPage(geometry.cpy());
		floorPage = new FloorConfigWizardFormPage(geometry.cpy());
		soclepage = new SocleWizardPage(geometry.cpy());
		MarbrePage = new MarbreConfigWizardFormPage("", geometry.cpy());
		ceilingPage = new CeilingConfigWizardPage(geometry.cpy());
		ledPage = new LedWizardPage(geometry.cpy());

		// add pages to wizard
		addPage(formPage);
		addPage(wallPage);
		addPage(floorPage);
		addPage(MarbrePage);
		addPage(soclepage);
		addPage(ceilingPage);
		addPage(ledPage);

		// Tracking starts on the first added page (formPage), so canFinish follows that page until
		// a command switches pages.
		currentPage = getStartingPage();

	}

	@Override
	public boolean performFinish() {
		// The tracked page is cast to FinalPage so its onHide can run on the page being left
		// before object selection is triggered.
		FinalPage page = (FinalPage) currentPage;
		page.onHide();
		ToolControlHandler.getInstance().triggerSelectObject();
		return true;
	}

	public FloorConfigWizardFormPage getFloorPage() {
		return floorPage;
	}

	public void setFloorPage(FloorConfigWizardFormPage floorPage) {
		this.floorPage = floorPage;
	}

	public WallConfigWizardFormPage getWallPage() {
		return wallPage;
	}

	public MarbreConfigWizardFormPage getMarbrePage() {
		return MarbrePage;
	}

	public void setMarbrePage(MarbreConfigWizardFormPage marbrePage) {
		MarbrePage = marbrePage;
	}

	public void setWallPage(WallConfigWizardFormPage wallPage) {
		this.wallPage = wallPage;
	}

	public SocleWizardPage getSoclepage() {
		return soclepage;
	}

	public void setSoclepage(SocleWizardPage soclepage) {
		this.soclepage = soclepage;
	}

	@Override
	public boolean canFinish() {
		// Finish depends only on the tracked page, not on the others; a null page (before
		// addPages) disables it.
		if (currentPage != null && currentPage.isPageComplete()) {
			return true;
		}
		return false;
	}

	public void setCurrentPage(IWizardPage page) {
		this.currentPage = page;

		// onDisplay runs before updateButtons, so the refreshed button state already reflects the
		// newly tracked page.
		FinalPage p = (FinalPage) this.currentPage;
		p.onDisplay();

		getContainer().updateButtons();
	}

	@Override
	public boolean performCancel() {
		dispose();
		return true;
	}

	@Override
	public void dispose() {
		super.dispose();
		// Unsubscribing stops command events from reaching a disposed wizard; performCancel also
		// goes through here.
		unsubscribe();
	}

	private void createObjectSelected(String type) {
		WizardPage page = null;
		// Maps the payload to its page, e.g. "LED" selects ledPage; an unknown string throws
		// before anything is displayed.
		switch (type) {
		case "PLINTH":
			page = soclepage;
			break;
		case "WALL":
			page = wallPage;
			break;

		case "FLOOR":
			page = floorPage;
			break;
		case "MARBLE":
			page = MarbrePage;
			break;

		case "LED":
			page = ledPage;
			break;

		case "CEILING":
			page = ceilingPage;
			break;
		default:
			throw new IllegalArgumentException("Unexpected value: " + type);
		}

		// page can be null only if addPages has not run yet, in which case nothing is shown.
		if (page != null) {
			displayPage(page);
		}
	}

	private void displayPage(WizardPage page) {
		try {
			// currentPage is set before showPage so onDisplay and the buttons refer to the page
			// about to appear; a NullPointerException, such as getContainer() returning null
			// before the wizard sits in a dialog, is printed instead of propagated.
			setCurrentPage(page);
			getContainer().showPage(page);
		} catch (NullPointerException ex) {
			ex.printStackTrace();
			System.err.println("error");
		}
	}

	// handles object creation commands
	@Override
	public void handle(Event event) {
		// valueOf throws IllegalArgumentException when the topic is not the name of a SceneEvent
		// constant.
		SceneEvent eventTopic = SceneEvent.valueOf(event.getTopic());

		switch (eventTopic) {

		case CREATE_OBJECT_CMD:
			// The payload's toString() is the object type key, such as "WALL".
			createObjectSelected(event.getData().toString());
			break;

		default:
			throw new IllegalArgumentException("Unexpected value: " + eventTopic);
		}
	}

}
