package param;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * A parametric furniture design of the library: public params (mm), and options that override
 * some of them.
 */
public interface MechanicDesign extends EObject {
	String getName();

	PieceType getType();

	Integer getModelId();

	String getPreviewImagePath();

	void setPreviewImagePath(String path);

	EList<MechanicPublicParam> getPublicParams();

	/** The public param of that name, or null. */
	MechanicPublicParam getPublicParam(String name);

	/** Copies the option's param values onto this design's params of the same names. */
	void injectOption(Option option);
}
