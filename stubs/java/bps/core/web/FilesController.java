// Stand-in for the BPS platform: serves a stored BPSFile by its guid.
package bps.core.web;

import bps.module.admin.model.BPSFile;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
public class FilesController {
    @PersistenceContext
    private EntityManager em;

    @RequestMapping("/files/{guid}")
    @Transactional(readOnly = true)
    public ResponseEntity<byte[]> file(@PathVariable String guid) {
        List<BPSFile> files = em.createQuery("select f from BPSFile f left join fetch f.content where f.guid = :guid", BPSFile.class)
                .setParameter("guid", guid).getResultList();
        if (files.isEmpty()) {
            return ResponseEntity.notFound().build();
        }
        BPSFile file = files.get(0);
        String type = file.getMimeType() == null ? MediaType.APPLICATION_OCTET_STREAM_VALUE : file.getMimeType();
        return ResponseEntity.ok().contentType(MediaType.parseMediaType(type))
                .header(HttpHeaders.CONTENT_DISPOSITION, "inline; filename=\"" + file.getName() + "\"")
                .body(file.getContent().getBytes());
    }
}
