// Stand-in for the BPS platform: the user entity, also the signed-in principal.
package bps.module.admin.model;

import bps.core.model.DBPermanentEntity;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.ManyToOne;
import javax.persistence.MapKeyColumn;
import javax.persistence.Table;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;

@Entity
@Table(name = "admin_User")
public class User extends DBPermanentEntity implements UserDetails {
    @Column(unique = true)
    private String login;
    private String firstName;
    private String lastName;
    private String acronym;
    private String password;
    private boolean disabled;

    @ManyToOne
    private User defaultDeputy;

    @ElementCollection(fetch = FetchType.EAGER)
    @CollectionTable(name = "admin_UserRights")
    @Column(name = "code")
    private Set<String> rights = new HashSet<>();

    @ElementCollection(fetch = FetchType.EAGER)
    @CollectionTable(name = "admin_UserAttributes")
    @MapKeyColumn(name = "name")
    @Column(name = "attrValue")
    private Map<String, String> attributes = new HashMap<>();

    public boolean hasRight(String code) {
        return rights.contains(code);
    }

    public String getAttribute(String name) {
        return attributes.get(name);
    }

    public String getNameLF() {
        return lastName + " " + firstName;
    }

    public String getFullName() {
        return firstName + " " + lastName;
    }

    @Override
    public Collection<? extends GrantedAuthority> getAuthorities() {
        return rights.stream().map(r -> new SimpleGrantedAuthority("ROLE_" + r)).collect(Collectors.toList());
    }

    @Override
    public String getUsername() {
        return login;
    }

    @Override
    public boolean isAccountNonExpired() {
        return true;
    }

    @Override
    public boolean isAccountNonLocked() {
        return true;
    }

    @Override
    public boolean isCredentialsNonExpired() {
        return true;
    }

    @Override
    public boolean isEnabled() {
        return !disabled && !isDeleted();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof User && getId() != null && getId().equals(((User) o).getId());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getId());
    }

    @Override
    public String toString() {
        return getFullName();
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getAcronym() {
        return acronym;
    }

    @Override
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public User getDefaultDeputy() {
        return defaultDeputy;
    }

    public void setDefaultDeputy(User defaultDeputy) {
        this.defaultDeputy = defaultDeputy;
    }

    public Set<String> getRights() {
        return rights;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }
}
