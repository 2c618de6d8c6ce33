/*
 * XMLBeans container whose Transform children are read or replaced as one array.
 */
package app.ooxml;

import org.apache.xmlbeans.XmlObject;

public interface Transforms extends XmlObject {

    Transform[] getTransforms();

    void setTransforms(Transform[] transforms);
}
